/*
 * Builds a compose screen for a community post made of text plus one kind of media: up to nine
 * pictures, one picked video, or one audio clip recorded in place, with an optional topic and
 * location. Choosing a video uploads it at once through MeBiz. Pictures and audio are uploaded
 * only when the bar's post icon is tapped. After the needed uploads, posting() sends everything
 * through CommunityBiz.getPostingSave. The fields mSelectPath, photoAdapter.isVideo,
 * recorderAudioFile and mediaType record which media path is active, and onClick reads them to
 * pick the branch. One Handler ticks a seconds counter that is shared by recording and by
 * previewing.
 */
package com.example.community.activity.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.listener.OnHttpUpLoadQiNiuListener;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.model.me.MeBiz;
import com.android.jsbcmasterapp.utils.Configs;
import com.android.jsbcmasterapp.utils.ToastUtils;
import com.android.jsbcmasterapp.utils.ViewTool;
import com.android.jsbcmasterapp.view.MapAddressDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.community.R;
import com.example.community.adapter.PhotoAdapter;
import com.example.community.io.FileHelper;
import com.example.community.listener.SoftKeyBoardListener;
import com.example.community.model.CommunityBean;
import com.example.community.model.ImagesBean;
import com.example.community.model.TopicsBean;
import com.example.community.model.biz.CommunityBiz;
import com.example.community.util.DataUtil;
import com.example.community.util.MediaRecorderUtils;
import com.example.community.util.MusicPlayerUtils;
import com.example.community.util.ScreenUtils;
import com.example.community.view.FlowLayout;
import com.example.community.view.TagAdapter;
import com.example.community.view.TagFlowLayout;
import com.qiniu.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * Implements the adapter's AddOnclickListener, so the photo grid calls back into addImage and
 * gonePhotoList when its add cell is tapped or when the list is emptied.
 */
public class PostingDetailFragment extends BaseFragment implements PhotoAdapter.AddOnclickListener {
    private static final String TAG = "PostingDetailFragment";
    private EditText editText;
    private int topicId;
    private String topicName;
    private ImagesBean imagesBean;
    protected static final int REQUEST_IMAGE = 1;
    protected static final int REQUEST_VIDEO = 2;
    private RecyclerView recyclerView;
    private PhotoAdapter photoAdapter;
    /**
     * The same list object goes to PhotoAdapter and, as the preselection, to the image picker. For
     * that reason it is always cleared and refilled in place rather than reassigned. It holds
     * either picked picture paths or the single video path.
     */
    private ArrayList<String> mSelectPath = new ArrayList<>();
    /**
     * Read from the starting intent, default 0. Value 0 hides the topic chooser, 1 disables it,
     * and 2 makes choosing a topic mandatory before posting.
     */
    private int type;

    private LinearLayout llBottom;
    private LinearLayout llAudioBottom;
    private ImageView ivImportImage;
    private ImageView ivImportVideo;
    private ImageView ivImportSound;
    private ImageView ivVideo;
    private ImageView ivAudioCancel;
    private ImageView ivAudioPlay;
    private ImageView ivAudioEnd;
    private TextView tvAudioTime;
    private RelativeLayout rlAudio;
    private RelativeLayout rlAudioCancel;
    private RelativeLayout rlAudioEnd;
    private TextView tvChoiceTopic;
    private TextView tvChoiceLocation;
    private TextView tvAudioAlltime;

    private PopupWindow popupWindow;
    private View popupView;
    private LottieAnimationView animationView;

    private boolean isRecordAudioStart = false;
    /**
     * Seconds counter advanced by the ADUIO_TIME ticks. It is shown in tvAudioTime, copied to
     * recordingAllTime when recording stops, and reset to 0 for a preview.
     */
    private int audioaTatalTime = 0;
    /**
     * Toggle for playback of the finished clip in rlAudio. The player's end listener sets it back
     * to false when a clip finishes.
     */
    private boolean isAudioPlay = false;
    /**
     * Finished recording that will be posted. It is set from mFile only when recording is
     * confirmed, and it is cleared when the clip is deleted.
     */
    private File recorderAudioFile;
    private MediaRecorderUtils mediaRecorderUtils;
    private MusicPlayerUtils musicPlayerUtils;
    private int recordingAllTime;//录音时间
    private LinearLayout llTop;

    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_CODE_RECORD_AUDIO = 102;
    protected static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 103;
    private String topicGlobalId;
    /**
     * Uploaded picture descriptors sent with the post. The list is created lazily on the first
     * picture post and reused by later ones.
     */
    private List<ImagesBean> imagesBeansList;

    /**
     * Message code of the one-second tick in handler. It is also the key used to cancel pending
     * ticks.
     */
    protected static final int ADUIO_TIME = 3;
    private String videoWidth = null, videoHeight = null;
    private String videoUrl;
    private int audioDuration = 0;
    private String audioUrl;
    private String content;
    private String address;
    /**
     * File currently being recorded or previewed. It stays separate from recorderAudioFile until
     * the user confirms with the end button.
     */
    private File mFile;//文件路径
    private String videoImageUrl = null;//封面图
    /**
     * Kind sent to the server: 1 for video, 2 for audio, 3 for pictures, 4 for text only. It is
     * set in the post-icon listener just before uploading or posting.
     */
    private int mediaType;

    @Override
    protected int getLayoutId() {
        return Res.getLayoutID("comm_posting_detail_fragment");
    }

    /**
     * Adds the post icon to the bar, then reads the intent before initView and initData, because
     * both use type and topicName.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(R.mipmap.icon_comm_posting);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is required for every media kind. A blank or whitespace-only entry stops
                // here before any upload starts.
                content = editText.getText().toString();
                if (StringUtils.isBlank(content)) {
                    ToastUtils.showShort(getActivity(), "请填写内容!!!");
                    return;
                }
                String topic = tvChoiceTopic.getText().toString().trim();
                // Only type 2 insists on a topic. The label still showing its initial prompt
                // counts as no topic chosen.
                if (type == 2) {
                    if (!TextUtils.isEmpty(topic)) {
                        if (topic.equals("选择话题")) {
                            ToastUtils.showShort(getActivity(), "请选择话题");
                            return;
                        }
                    }
                }
                // The loading dialog opened here is closed by posting()'s result or by the failure
                // branches of the upload callbacks.
                showLoading(getActivity(), Res.getStringID("comm_posting"));

                //判断是否为图片，视频
                if (mSelectPath.size() > 0) {
                    // A non-empty selection is a video only when the video picker filled it,
                    // because onActivityResult sets photoAdapter.isVideo true for a video and
                    // false for pictures.
                    if (photoAdapter.isVideo) {//视频类型
                        mediaType = 1;//1为视频,
                        // The video is already uploaded. Only the pixel size of its cover, stored
                        // earlier as videoImageUrl, is still needed, and getImageWidHeig posts
                        // once Glide finishes.
                        getImageWidHeig(videoImageUrl);
                    } else {//图片类型
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            for (String permissionItem : storagePermissions) {
                                if (getActivity().checkSelfPermission(permissionItem) != PackageManager.PERMISSION_GRANTED) {
                                    // Returning here leaves the post unsent, so close the loading
                                    // dialog. The result handler for code 103 does nothing, so
                                    // posting starts again only from a later tap.
                                    dismissLoading();
                                    getActivity().requestPermissions(storagePermissions, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
                                    return;
                                }
                            }
                        }
                        // Emptied before the uploads start, because getPictureSize counts
                        // successful uploads by the size of this list.
                        if (imagesBeansList == null) {
                            imagesBeansList = new ArrayList<>();
                        } else {
                            imagesBeansList.clear();
                        }
                        mediaType = 3;//3为图片
                        getPictureSize(content, mediaType, mSelectPath);
                    }
                } else {
                    // With no pictures or video, a confirmed recording makes this an audio post.
                    // Otherwise it is a text-only post.
                    if (recorderAudioFile != null) {//音频类型
                        String durationLabel = tvAudioAlltime.getText().toString();
                        // The duration comes back from the label that recordingCompleted wrote.
                        // For example, "12s" drops its last character and parses to 12.
                        audioDuration = Integer.parseInt(durationLabel.substring(0, durationLabel.length() - 1));//录音时间
                        mediaType = 2;//2为录音
                        audioUrl = recorderAudioFile.toString();
                        // The audio file is uploaded with kind 3. On status 200 the local path in
                        // audioUrl is replaced by the returned URL before posting.
                        MeBiz.getInstance().upLoadImageQiNiu(getActivity(),3, audioUrl,"","","", new OnHttpUpLoadQiNiuListener<String>() {
                            @Override
                            public void onResult(int status, String info, String fileHash, String fileKey, String fileName, String url) {
                                if (status == 200) {
                                    audioUrl = url;
                                    posting();
                                } else {
                                    dismissLoading();
                                    ToastUtils.showLong(getActivity(), info);
                                }
                            }

                            @Override
                            public void onProgress(double v) {

                            }
                        });
                    } else {//文字
                        // Text-only posts need no upload and go straight to the save request.
                        mediaType = 4;
                        posting();
                    }
                }
            }
        });
        addBarRight(imageView);
        // Must run first, because initView hides or disables the topic label according to type.
        getIntent();
        initView();
        initData();
    }

    /**
     * Loads the image at the path as a center-cropped bitmap and records its width and height as
     * strings. Those strings feed videoWidth and videoHeight in the save request.
     */
    public void getImageWidHeig(String path) {
        Glide.with(getActivity()).load(path).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The post goes out from here only when a bitmap arrives. A null resource sends
                // nothing.
                if (resource != null) {
                    videoWidth = "" + resource.getWidth();
                    videoHeight = "" + resource.getHeight();
                    posting();
                }
            }

            @Override
            public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                // Without a cover size the post still goes out (the sizes are sent as "0").
                posting();
            }
        });
    }

    /**
     * Uploads each selected picture in parallel. When the last success arrives, it rebuilds
     * imagesBeansList in selection order and posts. For each success it reads the local file's
     * pixel size without decoding the pixels.
     */
    private void getPictureSize(String content, int type, List<String> paths) {
        // Uploads finish in any order; each bean keeps its picture's place in the selection.
        final ImagesBean[] uploaded = new ImagesBean[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            final int index = i;
            // Kind 1 marks a picture upload. The path and index are captured per loop iteration,
            // so each callback writes its own slot.
            MeBiz.getInstance().upLoadImageQiNiu(getActivity(),1, path,"","","", new OnHttpUpLoadQiNiuListener<String>() {
                @Override
                public void onResult(int status, String info, String fileHash, String fileKey, String fileName, String url) {
                    if (status == 200) {
                        // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight, so
                        // a large photo is measured without allocating its bitmap.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                        if (bitmap == null) {
                            Log.e(TAG, "通过options获取到的bitmap为空 ===");
                        }

                        imagesBean = new ImagesBean();
                        imagesBean.imageWidth = options.outWidth;
                        imagesBean.imageHeight = options.outHeight;
                        imagesBean.imageaFile = url;
                        uploaded[index] = imagesBean;
                        // This list serves only as the success counter until every upload is done.
                        // Its contents are then replaced by the ordered array.
                        imagesBeansList.add(imagesBean);
                    } else {
                        dismissLoading();
                        // Queues the toast on this thread's message loop, so it is shown after the
                        // current callback returns.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showLong(getActivity(), info);
                            }
                        });
                    }
                    // Every callback, successful or not, checks whether the list now holds one
                    // entry per selected path, and the post is sent once it does, in the order the
                    // pictures were picked. With three images, the post waits for the third
                    // successful upload.
                    if (imagesBeansList.size() == mSelectPath.size()) {
                        imagesBeansList.clear();
                        imagesBeansList.addAll(java.util.Arrays.asList(uploaded));
                        posting();
                    }
                }

                @Override
                public void onProgress(double v) {

                }
            });
        }
    }

    /**
     * Sends every collected field in one save request. Fields that do not belong to the chosen
     * mediaType keep their last values or defaults, for example a null videoUrl on a text post.
     */
    private void posting() {
        CommunityBiz.getInstance().getPostingSave(getActivity(), topicGlobalId, topicId, type, content,
                imagesBeansList, videoUrl, videoWidth, videoHeight, audioUrl, audioDuration, address,mediaType,videoImageUrl, new OnHttpRequestListener<BaseBean>() {
                    @Override
                    public void onResult(int status, String info, BaseBean baseBean) {
                        // The server's message shows in every case; the screen closes only on a
                        // successful save. The loading dialog is dismissed in every case.
                        ToastUtils.showShort(getActivity(), info);
                        if (status == 200) {
                            getActivity().finish();
                        }
                        dismissLoading();
                    }
                });
    }

    /**
     * Missing extras leave topicId and type at 0, and topicName and topicGlobalId at null.
     */
    private void getIntent() {
        Intent intent = getActivity().getIntent();
        topicId = intent.getIntExtra("topicId", 0);
        type = intent.getIntExtra("type", 0);
        topicName = intent.getStringExtra("topicName");
        topicGlobalId = intent.getStringExtra("topicGlobalId");
    }

    /**
     * 添加背景及监听
     */
    private void addBackground(final PopupWindow popupWindow) {

        // Dims the activity window to 70% opacity while the popup is up. The dismiss listener
        // below restores full opacity.
        final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp); //设置透明度

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Binds the views, sets up the photo grid over mSelectPath, and registers this fragment as the
     * click listener for every control. It relies on type already being read.
     */
    private void initView() {
        llTop = getView(view, Res.getWidgetID("ll_top"));
        editText = getView(view, Res.getWidgetID("et_content"));
        ivImportImage = getView(view, Res.getWidgetID("iv_import_image"));
        ivImportVideo = getView(view, Res.getWidgetID("iv_import_video"));
        ivImportSound = getView(view, Res.getWidgetID("iv_import_sound"));

        llBottom = getView(view, Res.getWidgetID("ll_bottom"));
        llAudioBottom = getView(view, Res.getWidgetID("ll_audio_bottom"));
        tvAudioTime = getView(view, Res.getWidgetID("tv_audio_time"));
        rlAudioCancel = getView(view, Res.getWidgetID("rl_audio_cancel"));
        rlAudioEnd = getView(view, Res.getWidgetID("rl_audio_end"));
        ivAudioCancel = getView(view, Res.getWidgetID("iv_audio_cancel"));
        ivAudioPlay = getView(view, Res.getWidgetID("iv_audio_play"));
        ivAudioEnd = getView(view, Res.getWidgetID("iv_audio_end"));
        animationView = getView(view, Res.getWidgetID("animation_view"));
        rlAudio = getView(view, Res.getWidgetID("rl_audio"));
        ivVideo = getView(view, Res.getWidgetID("iv_video"));
        tvAudioAlltime = getView(view, Res.getWidgetID("tv_audio_alltime"));
        View imageDelete = getView(view, Res.getWidgetID("image_delete"));
        imageDelete.setOnClickListener(this);

        tvChoiceLocation = getView(view, Res.getWidgetID("tv_choice_location"));
        tvChoiceTopic = getView(view, Res.getWidgetID("tv_choice_topic"));
        // Disabling only blocks taps. A topic name passed in the intent still shows.
        if (type == 1) {//问答不可选择话题
            tvChoiceTopic.setEnabled(false);
        }
        /*初始化*/
        recyclerView = getView(view, Res.getWidgetID("recyclerview"));
        // The adapter is built on mSelectPath itself, so notifyDataSetChanged after changing that
        // list is enough to refresh the grid.
        photoAdapter = new PhotoAdapter(getActivity(), mSelectPath);
        photoAdapter.addOnclickListener = this;
        ViewTool.setGridViewStyle(getActivity(), recyclerView, 4);
        recyclerView.setAdapter(photoAdapter);

        // Focuses the text field and raises the keyboard as soon as the screen opens.
        showSoftInputFromWindow();
        if (type == 0) {//分享
            tvChoiceTopic.setVisibility(View.GONE);
        }
        tvChoiceLocation.setOnClickListener(this);
        tvChoiceTopic.setOnClickListener(this);
        rlAudio.setOnClickListener(this);
        ivAudioCancel.setOnClickListener(this);
        ivAudioPlay.setOnClickListener(this);
        ivAudioEnd.setOnClickListener(this);
        ivImportImage.setOnClickListener(this);
        ivImportVideo.setOnClickListener(this);
        ivImportSound.setOnClickListener(this);
        animationView.setOnClickListener(this);
    }

    /**
     * Routes every control registered in initView and in the image-delete view. Each branch hides
     * the recording panel or the keyboard as needed before changing the media state.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.iv_import_image) {//导入图片
            llAudioBottom.setVisibility(View.GONE);
            pickImage();
        } else if (id == R.id.iv_import_video) {//导入视频
            llAudioBottom.setVisibility(View.GONE);
            // One video is the limit. Picture selections never reach this branch, because picking
            // pictures disables the video button.
            if (mSelectPath != null) {
                if (mSelectPath.size() == 1) {
                    ToastUtils.showToast(getActivity(), "只能选择一条视频");
                    return;
                }
            }
            goLocalVideo();
        } else if (id == R.id.iv_import_sound) {//录音
            hideKeyBoard();
            // The recording panel appears 200 ms after the keyboard is told to hide. keyBoardShow
            // hides this panel whenever the keyboard comes up.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    llAudioBottom.setVisibility(View.VISIBLE);
                }
            }, 200);

        } else if (id == R.id.tv_choice_topic) {//选择话题
            hideKeyBoard();
            initTopicPop();
        } else if (id == R.id.tv_choice_location) {//选择位置
            // The location dialog opens only when the location permission check returns true.
            // Otherwise that check handles the request.
            if (checkPermessionLocation()) {
                hideKeyBoard();
                initLocationPop();
            }
        } else if (id == R.id.rl_audio) {//音频播放或暂停
            // Trace: while playing, the clip stops and isAudioPlay is forced true, so btnAudioStop
            // runs and the flag flips to false. While idle with the flag false, btnAudioPlay runs
            // and the flag flips to true.
            if (musicPlayerUtils.isPlaying()) {
                musicPlayerUtils.stop();
                ivAudioPlay.setImageResource(R.mipmap.icon_comm_posting_stop);
                isAudioPlay = true;//正在播放时点击为停止
            }
            if (!isAudioPlay) {
                btnAudioPlay();
            } else {
                btnAudioStop();
            }
            isAudioPlay = !isAudioPlay;
        } else if (id == R.id.image_delete) {//删除音频
            // Removing the clip stops playback and resets the duration label to "0s". It also
            // clears recorderAudioFile, so the next post is no longer an audio post, and it
            // re-enables all import buttons.
            btnAudioStop();
            rlAudio.setVisibility(View.GONE);
            tvAudioAlltime.setText("0s");
            recorderAudioFile = null;
            reductionstate();

        } else if (id == R.id.iv_audio_cancel) {//录音取消
            // Cancelling discards the take, because mFile is cleared and recorderAudioFile is not
            // touched. It also re-enables the picture and video buttons that startRecord disabled.
            audioRecordingCancel();
            audioaTatalTime = 0;

            ivImportImage.setEnabled(true);
            ivImportVideo.setEnabled(true);

        } else if (id == R.id.animation_view) {//录音
            // The same view starts recording when idle and stops it when recording, switched by
            // isRecordAudioStart. The permission check runs only on the start path.
            if (!isRecordAudioStart) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] recordPermissions = {Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    for (String permissionItem : recordPermissions) {
                        if (getActivity().checkSelfPermission(permissionItem) != PackageManager.PERMISSION_GRANTED) {
                            // The record permissions are requested with code 102. Once all are
                            // granted, onRequestPermissionsResult starts recording.
                            requestPermissions(recordPermissions, REQUEST_CODE_RECORD_AUDIO);
                            return;
                        }
                    }
                }
                startRecord();
            } else {
                stopRecode();
            }
        } else if (id == R.id.iv_audio_play) {//音频试听播放
            // Previews the take that was just recorded (mFile), not the confirmed clip.
            // isAudioPlay is set so the rlAudio toggle sees playback as active.
            if (musicPlayerUtils.isPlaying()) {
                btnAudioBackListeningStop();
            } else {
                btnAudioBackListeningPlay();
                isAudioPlay = true;
            }
        } else if (id == R.id.iv_audio_end) {//录音完成
            recordingCompleted();
        }
    }

    /**
     * Delegates to the application-wide check with request code 10011, and returns whether the
     * location permission is already granted.
     */
    boolean checkPermessionLocation() {
        return MyApplication.checkPermession(getActivity(), Configs.PERMESSION_LOCATION, 10011);
    }

    private void hideKeyBoard() {
        // Uses the text field's window token, so it hides the keyboard no matter which view has
        // focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 选择地点
     */
    private void initLocationPop() {
        // The dialog reference is final so both listeners below can dismiss it after storing the
        // choice.
        final MapAddressDialog mapAddressDialog = new MapAddressDialog(getActivity());
        mapAddressDialog.onClickItemListener = new MapAddressDialog.OnClickItemListener() {
            @Override
            public void onclick(String addressStr) {
                // The picked address is kept in the address field and sent with the post.
                tvChoiceLocation.setText("" + addressStr);
                address = addressStr;
                if (mapAddressDialog != null) {
                    mapAddressDialog.dismiss();
                }
            }
        };
        mapAddressDialog.onClickNoShowAdressListener = new MapAddressDialog.OnClickNoShowAdressListener() {
            @Override
            public void noShowAddress() {
                // Choosing not to show a location resets the label and sends an empty address.
                tvChoiceLocation.setText("你在哪里？");
                address = "";
                if (mapAddressDialog != null) {
                    mapAddressDialog.dismiss();
                }
            }
        };
        mapAddressDialog.show();
    }

    /**
     * 选择话题
     */
    private void initTopicPop() {
        // Opens the sheet at once and fills its tags when the topic request returns.
        popupView = LayoutInflater.from(getActivity()).inflate(R.layout.comm_popup_posting_topic, null);
        initPopWindow(popupView);

        final LayoutInflater mInflater = LayoutInflater.from(getActivity());
        final TagFlowLayout mFlowLayout = getView(popupView, Res.getWidgetID("id_flowlayout"));
        View ivClose = getView(popupView, Res.getWidgetID("iv_close"));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }
        });
        // Topics are fetched on every opening. A null response shows a no-data toast, and an empty
        // list leaves the sheet without tags.
        CommunityBiz.getInstance().getTopic(getActivity(), new OnHttpRequestListener<CommunityBean>() {
            @Override
            public void onResult(int status, String info, CommunityBean communityBean) {
                if (communityBean != null) {
                    List<TopicsBean> topics = communityBean.topics;
                    if (topics != null) {
                        if (topics.size() > 0) {
                            TagAdapter adapter = new TagAdapter<TopicsBean>(topics) {
                                @Override
                                public View getView(FlowLayout parent, int position, TopicsBean topicsBean) {
                                    View view = mInflater.inflate(R.layout.item_comm_pop_topic, mFlowLayout, false);
                                    LinearLayout llLayout = (LinearLayout) view.findViewById(R.id.ll_view);
                                    ImageView ivCheck = (ImageView) view.findViewById(R.id.image);
                                    TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
                                    tvContent.setText(topicsBean.title);
                                    // A tag is highlighted when its title matches the label's
                                    // current text, so the topic chosen earlier shows as checked.
                                    String chosenTopic = tvChoiceTopic.getText().toString();
                                    if (chosenTopic.equals(topicsBean.title)) {
                                        llLayout.setBackgroundResource(R.drawable.comm_checked_bg);
                                        tvContent.setTextColor(Color.parseColor("#7B93C6"));
                                        ivCheck.setImageResource(R.mipmap.icon_comm_posting_pop_topic_clicked);
                                    } else {
                                        llLayout.setBackgroundResource(R.drawable.comm_normal_bg);
                                        tvContent.setTextColor(Color.parseColor("#8E8E8E"));
                                        ivCheck.setImageResource(R.mipmap.icon_comm_posting_pop_topic_click);
                                    }
                                    return view;
                                }
                            };
                            mFlowLayout.setAdapter(adapter);
                            mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                                @Override
                                public boolean onTagClick(View view, int position, FlowLayout parent) {
                                    // Selecting a topic stores both ids used by the save request,
                                    // shows its title, and closes the sheet.
                                    TopicsBean topic = topics.get(position);
                                    topicGlobalId = String.valueOf(topic.globalId);
                                    tvChoiceTopic.setText(topic.title);
                                    topicId = topic.id;
                                    if (popupWindow != null) {
                                        if (popupWindow.isShowing()) {
                                            popupWindow.dismiss();
                                        }
                                    }
                                    // Returns false, so the flow layout goes on with its own
                                    // handling of the click.
                                    return false;
                                }
                            });
                        }
                    }
                } else {
                    ToastUtils.showShort(getActivity(), "当前无数据");
                }
            }
        });
    }


    /**
     * 初始化载全屏
     *
     * @param popupView
     */
    private void initPopWindow(View popupView) {
        // Creates the full-width bottom sheet, dims the window behind it, and shows it with the
        // slide style. The sheet is focusable, so it takes key and touch focus while open.
        popupWindow = new PopupWindow(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is a fixed fraction of the screen height. The multiplication happens before the
        // integer division, so a screen height of 2000 gives 2000*1213/1334 = 1818 pixels.
        popupWindow.setHeight(ScreenUtils.getScreenHeight(getActivity()) * 1213 / 1334);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        addBackground(popupWindow);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    private void initData() {
        // A topic passed in the intent is shown at once. For type 2 this also satisfies the topic
        // check in the post listener.
        if (!StringUtils.isBlank(topicName)) {
            tvChoiceTopic.setText("" + topicName);
        }
        mediaRecorderUtils = new MediaRecorderUtils();
        musicPlayerUtils = new MusicPlayerUtils();
        // Runs when playback stops. It resets the play state and icons for both the preview and
        // the confirmed clip.
        musicPlayerUtils.setOnSeekListener(new MusicPlayerUtils.OnMusicEndListener() {
            @Override
            public void onStop() {
                isAudioPlay = false;
                // During a recording the tick must keep counting, so it is cancelled only when no
                // recording is running.
                if (!isRecordAudioStart) {
                    handler.removeMessages(ADUIO_TIME);
                }
                ivAudioPlay.setImageResource(R.mipmap.icon_comm_posting_stop);
                ivVideo.setImageResource(R.mipmap.icon_comm_video_start);
            }
        });

        // Keeps the bottom toolbar above the keyboard and sizes the recording panel to the
        // keyboard height. The panel then fills the same space when it replaces the keyboard.
        SoftKeyBoardListener.setListener(getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                llAudioBottom.setVisibility(View.GONE);
                setBottomHeight(height);
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) llAudioBottom.getLayoutParams();
                params.height = height;
                llAudioBottom.setLayoutParams(params);
            }

            @Override
            public void keyBoardHide(int height) {
                //隐藏键盘
                setBottomHeight(0);
            }
        });
    }

    /**
     * Lifts llBottom by setting its bottom margin. A height of 0 puts it back at the bottom of the
     * screen.
     */
    private void setBottomHeight(int height) {
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) llBottom.getLayoutParams();
        params.bottomMargin = height;
        llBottom.setLayoutParams(params);
    }

    /**
     * The containers are made focusable too, so focus can leave the text field when they are
     * tapped. The keyboard is requested for editText after it takes focus.
     */
    public void showSoftInputFromWindow() {
        recyclerView.setFocusable(true);
        recyclerView.setFocusableInTouchMode(true);
        llTop.setFocusable(true);
        llTop.setFocusableInTouchMode(true);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) editText.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Created on the thread that builds the fragment, which is the main thread, so its ticks may
     * update tvAudioTime directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick adds one second and schedules the next, so the counter runs until
            // removeMessages(ADUIO_TIME) is called. Only startRecord and btnAudioBackListeningPlay
            // start it. stopRecode, btnAudioBackListeningStop, the end of a preview, a new image
            // selection and onDestroy stop it.
            if (msg.what == ADUIO_TIME) {
                audioaTatalTime++;
                tvAudioTime.setText(secoundTurnTime());
                handler.sendEmptyMessageDelayed(ADUIO_TIME, 1000);//1秒后继续执行该任务
            }
        }
    };

    /**
     * 时间转换
     *
     * @return
     */
    private String secoundTurnTime() {
        // Formats the counter as hours, minutes and seconds. For example, 75 gives "00:01:15" and
        // 3725 gives "01:02:05".
        String formatTime;
        if (audioaTatalTime < 60) {
            formatTime = String.format("00:00:%02d", audioaTatalTime % 60);

        } else if (audioaTatalTime < 3600) {
            formatTime = String.format("00:%02d:%02d", audioaTatalTime / 60, audioaTatalTime % 60);

        } else {
            formatTime = String.format("%02d:%02d:%02d", audioaTatalTime / 3600, audioaTatalTime % 3600 / 60, audioaTatalTime % 60);
        }
        return formatTime;
    }

    /**
     * 录音取消
     */
    private void audioRecordingCancel() {
        // Resets the recording panel to its idle look and closes it. This is shared by cancel and
        // by recordingCompleted, so the confirm step must copy mFile before calling it.
        if (musicPlayerUtils.isPlaying()) {
            btnAudioBackListeningStop();
        }
        mFile = null;
        isAudioPlay = false;
        tvAudioTime.setText("00:00:00");
        llAudioBottom.setVisibility(View.GONE);
        rlAudioEnd.setVisibility(View.GONE);
        rlAudioCancel.setVisibility(View.GONE);
        ivImportSound.setImageResource(R.mipmap.icon_comm_sound_recording);
        animationView.setVisibility(View.VISIBLE);
    }

    /**
     * 录音完成
     */
    private void recordingCompleted() {
        // Copied before audioRecordingCancel clears mFile. Without this order the confirmed clip
        // would be lost.
        recorderAudioFile = mFile;
        audioRecordingCancel();
        rlAudio.setVisibility(View.VISIBLE);
        tvAudioAlltime.setText(recordingAllTime + "s");
        audioaTatalTime = 0;
    }

    /**
     * 停止录制
     */
    private void stopRecode() {
        // Stopping freezes the counter. The panel then shows the confirm and cancel controls in
        // place of the recording animation.
        mediaRecorderUtils.stop();
        handler.removeMessages(ADUIO_TIME);

        isRecordAudioStart = false;
        rlAudioEnd.setVisibility(View.VISIBLE);
        rlAudioCancel.setVisibility(View.VISIBLE);
        ivAudioPlay.setImageResource(R.mipmap.icon_comm_posting_start);
        animationView.cancelAnimation();
        animationView.setVisibility(View.GONE);
        ivAudioPlay.setImageResource(R.mipmap.icon_comm_posting_stop);
        // Keeps the recorded length, so the preview stop can restore it and recordingCompleted can
        // show it as the clip duration.
        recordingAllTime = audioaTatalTime;
    }

    /**
     * 开始录制
     */
    private void startRecord() {
        // The looping animation marks an active recording, and stopRecode cancels it.
        animationView.setAnimation("data.json");
        animationView.loop(true);
        animationView.playAnimation();
        // Each take gets a new file named from the current time, under the sounds folder of
        // FileHelper.
        mFile = FileHelper.get().createFile("jsbcSounds/" + DataUtil.getCurrentTime_yyyyMMddHHmmss() + ".mp3");
        mediaRecorderUtils.start(mFile);
        // The first tick arrives after one second, and each tick schedules the next.
        handler.sendEmptyMessageDelayed(ADUIO_TIME, 1000);//延时启动

        isRecordAudioStart = true;
        // While recording, the picture and video imports are off, so one post never mixes media
        // kinds.
        ivImportVideo.setEnabled(false);
        ivImportSound.setEnabled(true);
        ivImportImage.setEnabled(false);

        ivImportSound.setImageResource(R.mipmap.icon_comm_posting_start_sounds);

    }

    /**
     * 播放音频
     */
    public void btnAudioPlay() {
        // Plays the confirmed clip by absolute path and switches the rlAudio icon to its pause
        // image.
        if (recorderAudioFile.getPath() == null) {
            return;
        }
        String filePath = recorderAudioFile.getAbsolutePath();
        musicPlayerUtils.start(filePath);

        ivVideo.setImageResource(R.mipmap.icon_comm_video_pause);
    }

    /**
     * 停止播放音频
     */
    public void btnAudioStop() {
        // The player is stopped only if it is playing. The icon is reset in either case.
        if (musicPlayerUtils.isPlaying()) {
            musicPlayerUtils.stop();
        }
        ivVideo.setImageResource(R.mipmap.icon_comm_video_start);
    }

    /**
     * 录音后试听
     */
    public void btnAudioBackListeningPlay() {
        // Preview plays the current take and restarts the counter from zero, so the clock shows
        // playback progress.
        if (mFile.getPath() != null) {
            String filePath = mFile.getAbsolutePath();
            musicPlayerUtils.start(filePath);

            ivAudioPlay.setImageResource(R.mipmap.icon_comm_posting_start);
        }
        // The counter is reset to 0 before the first tick is scheduled, so the display starts
        // again from the beginning.
        audioaTatalTime = 0;
        tvAudioTime.setText("00:00:00");
        handler.sendEmptyMessageDelayed(ADUIO_TIME, 1000);//延时启动
    }

    /**
     * 录音后试听暂停
     */
    public void btnAudioBackListeningStop() {
        // Ending a preview shows the recorded length again in place of the playback position.
        musicPlayerUtils.stop();
        handler.removeMessages(ADUIO_TIME);
        ivAudioPlay.setImageResource(R.mipmap.icon_comm_posting_stop);
        // For example, a 14-second take shows "00:00:14" again, whatever point the preview
        // reached.
        audioaTatalTime = recordingAllTime;
        tvAudioTime.setText(secoundTurnTime());
    }

    /**
     * 跳转到相册选择视频
     */
    private void goLocalVideo() {
        // Opens the system picker for a video from external storage. The result arrives in
        // onActivityResult under REQUEST_VIDEO.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_VIDEO);
    }

    /**
     * Re-enables all three import buttons and restores the sound icon. Used when the media
     * selection or the clip is removed.
     */
    private void reductionstate() {
        ivImportVideo.setEnabled(true);
        ivImportSound.setEnabled(true);
        ivImportImage.setEnabled(true);

        ivImportSound.setImageResource(R.mipmap.icon_comm_sound_recording);

    }

    /**
     * The adapter's add cell opens the picker for the kind already in the grid, video or pictures.
     */
    @Override
    public void addImage(boolean isVoide) {
        if (isVoide) {
            goLocalVideo();
        } else {
            pickImage();
        }
    }

    @Override
    public void gonePhotoList() {
        // Clear the selection, the uploaded pictures of an earlier failed post and the video URLs,
        // so a later post without media sends no images and empty video fields.
        mSelectPath.clear();
        if (imagesBeansList != null) {
            imagesBeansList.clear();
        }
        videoUrl = "";
        videoImageUrl = "";
        recyclerView.setVisibility(View.GONE);
        reductionstate();
    }

    /**
     * Handles the video and image pickers. Code 102 starts recording directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_VIDEO:
                if (data != null) {
                    try {
                        Uri uri = data.getData();
                        if (uri == null) {
                            return;
                        }
                        ContentResolver resolver = getActivity().getContentResolver();
                        // A null cursor ends the flow with no loading dialog shown.
                        Cursor cursor = resolver.query(uri, null, null, null, null);
                        if (cursor != null) {
                            showLoading(getActivity(), Res.getStringID("comm_loading"));
                            if (cursor.moveToFirst()) {
                                // A provider without the data column gives no path, so the
                                // branch below closes the cursor and the loading dialog.
                                int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                                final String videoPath = dataColumn < 0 ? null : cursor.getString(dataColumn);
                                if (videoPath != null) {
                                    MeBiz.getInstance().upLoadImageQiNiu(getActivity(),2, videoPath,"","","", new OnHttpUpLoadQiNiuListener<String>() {
                                        @Override
                                        public void onResult(int status, String info, String fileHash, String fileKey, String fileName, String url) {
                                            if (status == 200) {
                                                videoUrl = url;
                                                // The file name returned by the video upload becomes
                                                // the cover reference that getImageWidHeig loads at
                                                // post time.
                                                videoImageUrl = fileName;
                                                recyclerView.setVisibility(View.VISIBLE);
                                                // The path is added only after a successful upload.
                                                // A failed video therefore never enters the
                                                // selection, and the post listener never treats it
                                                // as a video post.
                                                mSelectPath.add(videoPath);
                                                ivImportImage.setEnabled(false);
                                                ivImportSound.setEnabled(false);
                                                ivImportSound.setImageResource(R.mipmap.icon_comm_un_sound_recording);
                                                // Marks the grid as video, which is the flag the
                                                // post listener uses to choose mediaType 1.
                                                photoAdapter.isVideo = true;
                                                photoAdapter.notifyDataSetChanged();
                                            } else {
                                                ToastUtils.showLong(getActivity(), info);
                                            }
                                            // The cursor stays open until the upload answers and
                                            // is closed here on both outcomes.
                                            cursor.close();
                                            dismissLoading();
                                        }

                                        @Override
                                        public void onProgress(double v) {

                                        }
                                    });
                                } else {
                                    cursor.close();
                                    dismissLoading();
                                }
                            } else {
                                cursor.close();
                                dismissLoading();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while querying or starting the upload is shown as a toast.
                        // A loading dialog already open stays up.
                        ToastUtils.showShort(getActivity(), e.toString());
                    }
                }
                break;
            case REQUEST_IMAGE:
                // A cancelled picker returns no data. The selection is cleared anyway, so
                // cancelling drops the earlier picks.
                ArrayList<String> path = null;
                if (data != null) {
                    path = data.getStringArrayListExtra("select_result");
                }
                mSelectPath.clear();
                if (path != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                    // Cancels any running counter tick once pictures are chosen.
                    handler.removeMessages(ADUIO_TIME);

                    mSelectPath.addAll(path);
                    ivImportVideo.setEnabled(false);
                    ivImportSound.setEnabled(false);

                    ivImportSound.setImageResource(R.mipmap.icon_comm_un_sound_recording);

                }
                // Image results always mark the grid as pictures, which sends the post listener
                // down the image upload path.
                photoAdapter.isVideo = false;
                photoAdapter.notifyDataSetChanged();
                hideKeyBoard();
                break;
            case REQUEST_CODE_RECORD_AUDIO:
                startRecord();
                break;
        }
    }


    /**
     * 选择图片
     */
    private void pickImage() {
        // Without read permission the picker is not opened. The rationale flow asks first, and a
        // grant under code 101 calls pickImage again.
        if (Build.VERSION.SDK_INT >= 16 && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale), REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            // Allows up to 9 pictures and preselects the current ones. The picker returns the full
            // new selection, which replaces mSelectPath.
            MultiImageSelector.create(getActivity())
                    .count(9)
                    .multi()
                    .origin(mSelectPath)
                    .start(getActivity(), REQUEST_IMAGE);
        }
    }

    /**
     * 权限
     *
     * @param permission
     * @param rationale
     * @param requestCode
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // The explanation dialog appears only when the system reports that one is due. Otherwise
        // the permission is requested straight away.
        boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
        if (shouldShowRequestPermissionRationale) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reopens the picker when read access is granted.
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {//requestCode=101
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        } else if (requestCode == REQUEST_CODE_RECORD_AUDIO) {//requestCode=102
            // Any denied permission in the set stops here.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // An empty result array carries no grants, so recording starts only when at least one
            // result arrived and all were granted.
            if (grantResults.length > 0) {
                startRecord();
            }
        } else if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {//requestCode=103
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the recorder and the player.
        mediaRecorderUtils.release();
        musicPlayerUtils.onDestroyed();
        // Passing null removes every pending message, so no tick touches the views after the
        // fragment is gone.
        handler.removeCallbacksAndMessages(null);
        if (mFile != null) {
            mFile = null;
        }
    }
}

/*
 * Shows one community post with its video, audio or photos, its like and favourite state and a
 * short preview of its comments, and lets the user share, delete, comment, like, favourite or
 * capture the screen to draw on. When the view is created, the post id is read from the activity's
 * intent and the post details are requested; each successful reply fills the header views, builds
 * the media section by media type and then requests the first comment page. Clicks all go through
 * onClick, while the video controller reports full-screen changes and completion back through the
 * listener interfaces. Screen capture goes from tuya to startIntent, then to a system consent
 * request or an existing projection, and then to the handler that turns one mirrored frame into a
 * PNG for the drawing screen. The post bean, the page index and the capture objects are fields
 * shared across these steps, and onPause and onDestroy stop playback and release the capture.
 */
package com.example.community.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.activity.common.TuYaActivity;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.listener.OnHttpUpLoadQiNiuListener;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.model.Const;
import com.android.jsbcmasterapp.model.me.MeBiz;
import com.android.jsbcmasterapp.utils.Configs;
import com.android.jsbcmasterapp.utils.ItemColorFilterImageView;
import com.android.jsbcmasterapp.utils.JsonUtils;
import com.android.jsbcmasterapp.utils.NetTools;
import com.android.jsbcmasterapp.utils.ShareUtils;
import com.android.jsbcmasterapp.utils.ToastUtils;
import com.android.jsbcmasterapp.utils.Utils;
import com.android.jsbcmasterapp.utils.ViewTool;
import com.android.jsbcmasterapp.view.LottieDialog;
import com.android.jsbcmasterapp.view.share.ShareDialog;
import com.bumptech.glide.Glide;
import com.example.community.R;
import com.example.community.adapter.DetailsAdapter;
import com.example.community.adapter.ImageAdapter;
import com.example.community.model.CommentBean;
import com.example.community.model.CommunityListBean;
import com.example.community.model.ImagesBean;
import com.example.community.model.biz.CommunityBiz;
import com.example.community.util.CommentUtil;
import com.example.community.util.MusicPlayerUtils;
import com.example.community.util.ScreenUtils;
import com.example.community.view.CommentDialog;
import com.example.community.view.ImagesDialog;
import com.example.community.view.VideoViewController;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.qiniu.android.utils.StringUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.exo.demo.widget.media.IjkVideoView;

/**
 * The fragment is its own click listener for the layout and header views, and it is the listener
 * for the adapter's "check more" callback and the video controller's screen, completion and play
 * events.
 */
public class DetailsFragment extends BaseFragment implements DetailsAdapter.setCheckMoreOnListener, VideoViewController.OnScreenChangeListener, VideoViewController.OnCompleteListener, VideoViewController.OnPlayOpenListener {

    private XRecyclerView recyclerview;
    private LinearLayout ll_recyclerview;
    private ImageView image_back;//返回图标
    /**
     * Request code for the screen-capture consent screen. onActivityResult matches it to store the
     * consent and resume the capture.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 0x1;
    /**
     * Built by showLive from the header's controller view. onPause, onDestroy and onBackPress
     * check it for null before use.
     */
    public VideoViewController controller;
    private TextView tvTitle, tvName, tvTime, tvLocation, tvContent;
    private TextView tvAudioDuration, tvLikeCount, tvKeepPlay;
    private LinearLayout llLike, llVideoStart;

    private ImageView ivLike, ivImageOne, ivImageTwo, ivImageThree, ivImageFour;
    private ImageView riHeader, ivFavourite, ivVideo, ivTuya, iv_play, bookImageview;
    private ItemColorFilterImageView iv_isvip;
    private IjkVideoView ijkplayer; //播放器
    private View header, llPhoto, llFourPhoto, llVideoTopView, llVideoBottomView, videoLayout;
    private RelativeLayout rlTrafficTips;
    private View llCommentBottom, llNoData;
    private CommentDialog dialog;
    private DetailsAdapter adapter;
    /**
     * Null until the first successful detail reply. Clicks that read it before then are guarded in
     * some branches and not in others.
     */
    public CommunityListBean communityListBean;
    /**
     * Post id from the intent extra "id", or 0 when it is missing. The detail request, the comment
     * requests, the comment post and the full comment list all use it.
     */
    private int postId;
    private int topic_id;
    /**
     * Comment page number. It is reset to 1 on every non-"more" load, and every call in this class
     * passes false for "more".
     */
    private long pageIndex;
    /**
     * Stored user id. It is compared with the post's uid to decide whether the share dialog offers
     * the owner's actions.
     */
    private String meUserId;

    /**
     * Request code for the full comment list screen. Its result always reloads the comment
     * preview.
     */
    private static final int DETAILS_LIST = 2;
    private ImageAdapter detailsPhotoAdapter;
    /**
     * URLs for the fixed four-image layout only. openImageDialog shows this list, so it is filled
     * just when a post has exactly four images.
     */
    private List<String> imagesUrlList = new ArrayList<>();
    private View viewNoNet;
    private TextView replynum_tv;

    /**
     * Builds the toolbar with a centred title and a right-hand "more" icon that opens the share
     * dialog, then returns the fragment's layout id.
     */
    @Override
    protected int getLayoutId() {
        standToolBarCenter();
        //设置自定义的标题
        TextView textView = new TextView(getActivity());
        textView.setText("详情");
        textView.setTextColor(Color.parseColor("#010101"));
        textView.setTextSize(18);
        addBarCenter(textView);
        //操作
        ImageView view = new ImageView(getActivity());
        view.setImageResource(R.mipmap.more);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens on tap until the post details have loaded.
                if (communityListBean != null) {
                    // The first post image is the share thumbnail, falling back to the default
                    // share image. A blank detail URL falls back to the default share URL.
                    String imageUrl = communityListBean.images != null && communityListBean.images.size() > 0 ? communityListBean.images.get(0).imageUrl : ShareUtils.DEFAULT_SHARE_IMG;
                    String url = StringUtils.isBlank(communityListBean.postingDetailUrl) ? ShareUtils.DEFAULT_SHARE_URL : communityListBean.postingDetailUrl;
                    String title = "";
                    if (communityListBean != null) {
                        // The share title names the post's title as a circle when type is 0, and
                        // as a topic for any other type.
                        if (communityListBean.type == 0) {
                            title = communityListBean.userName + "参与了" + communityListBean.title + "圈子" + "的讨论";
                        } else {
                            title = communityListBean.userName + "参与了" + communityListBean.title + "话题" + "的讨论";
                        }
                    }
                    ShareDialog shareDialog = new ShareDialog(getActivity(), false, title, communityListBean.content, imageUrl, url);
                    int[] platform = {6};
                    shareDialog.filterPlatform = platform;
                    shareDialog.globalId = communityListBean.id + "";
                    shareDialog.isPost = true;
                    // The owner flag is set only when the user is logged in and the stored uid
                    // equals the post's uid.
                    if (Configs.isLogin(getActivity()) && TextUtils.equals(meUserId, communityListBean.uid)) {
                        shareDialog.isMyPost = true;
                    }
                    shareDialog.onItemClickListener = new ShareDialog.OnItemSelectListener() {
                        @Override
                        public void onItemSelect(int id) {
                            // Item id 10 is the only selection handled here. It deletes the post,
                            // always shows the server message, and closes the hosting activity on
                            // flag 200.
                            if (id == 10) {
                                CommunityBiz.getInstance().postDelete(getActivity(), communityListBean.id, new OnHttpRequestListener<BaseBean>() {
                                    @Override
                                    public void onResult(int flag, String resultString, BaseBean bean) {
                                        ToastUtils.showShort(getActivity(), resultString);
                                        if (flag == 200) {
                                            getActivity().finish();
                                        }
                                    }
                                });
                            }
                        }
                    };
                    shareDialog.show();
                }
            }
        });
        addBarRight(view);
        // The layout is resolved by name through Res rather than a generated R id.
        return Res.getLayoutID("comm_details_fragment");
    }

    /**
     * Obtained in initView only on Lollipop and later. Below that it stays null and the capture
     * button is hidden.
     */
    private MediaProjectionManager mMediaProjectionManager;

    /**
     * Created lazily by showAudio and kept across refreshes. onDestroy releases it.
     */
    private MusicPlayerUtils musicPlayerUtils;

    /**
     * The order matters: getIntent sets postId before initData requests the post, and initView
     * must have found the views that the request's callback fills. updata creates the handler that
     * capture and onDestroy use.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getIntent();
        initView(view);
        initData();
        updata();
    }

    /**
     * Disables the capture button so repeated taps do not start overlapping captures. It stays
     * disabled until onPause re-enables it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void tuya() {
        ivTuya.setEnabled(false);
        if (MyApplication.checkPermession(getActivity())) {
            startIntent();
        }
    }

    /**
     * Reuses a consent already stored in MyApplication if there is one. Otherwise it asks the
     * system for screen-capture consent, and onActivityResult calls back here once consent is
     * given.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startIntent() {
        // onActivityResult stores resultCode only when it equals Activity.RESULT_OK (-1), so a
        // stored consent is non-zero. RESULT_CANCELED is 0.
        if (MyApplication.intent != null && MyApplication.result != 0) {
            // A single MediaProjection serves all later captures from this fragment until
            // onDestroy stops it.
            if (mMediaProjection == null) {
                mMediaProjection = mMediaProjectionManager.getMediaProjection(MyApplication.result, MyApplication.intent);
            }
            // The virtual display mirrors the screen into mImageReader's surface. This is what the
            // handler later reads a frame from. The display of an earlier capture is released first.
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
            }
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-mirror",
                    MyApplication.width, MyApplication.height, MyApplication.screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mImageReader.getSurface(), null, null);
            // The first read is delayed 300 ms so the new virtual display can deliver a frame.
            // arg1 starts at 0, which is the retry counter.
            handler.sendEmptyMessageDelayed(0, 300);
        } else {
            // Launched from the hosting activity with REQUEST_MEDIA_PROJECTION. The redirect
            // transition is applied right after.
            getActivity().startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(),
                    REQUEST_MEDIA_PROJECTION);
            Utils.redirectTransition(getActivity());
        }
    }

    /**
     * The projection and its mirror display are owned here and released in onDestroy.
     */
    private MediaProjection mMediaProjection = null;
    private VirtualDisplay mVirtualDisplay = null;

    /**
     * Built in updata. Message 0 reads a captured frame and message 1 restarts the capture.
     */
    public Handler handler;
    /**
     * Created in initView at the app's screen size, with room for two images, in RGBA_8888 to
     * match the bitmap copy in the handler.
     */
    private ImageReader mImageReader = null;

    /**
     * Creates the handler on the thread running onViewCreated. Its messages therefore run there
     * and may touch views.
     */
    private void updata() {
        handler = new Handler() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // 截取当前屏幕，生成图片后进入涂鸦页面
                        Image image = mImageReader.acquireLatestImage();
                        // acquireLatestImage returns null until a frame has arrived. The handler
                        // looks again every 100 ms for up to 3 s instead of spinning on the UI thread.
                        if (image == null) {
                            if (msg.arg1 < 30) {
                                handler.sendMessageDelayed(handler.obtainMessage(0, msg.arg1 + 1, 0), 100);
                            } else {
                                ToastUtils.showToast(getActivity(), "操作失败，请确认多媒体访问权限已开启");
                            }
                            break;
                        }
                        int width = image.getWidth();
                        int height = image.getHeight();
                        final Image.Plane[] planes = image.getPlanes();
                        final ByteBuffer buffer = planes[0].getBuffer();
                        int pixelStride = planes[0].getPixelStride();
                        int rowStride = planes[0].getRowStride();
                        // Rows can be wider than the image. For example, width 1080, pixelStride 4
                        // and rowStride 4352 give rowPadding 32, so a 1088-pixel-wide bitmap
                        // receives the raw buffer.
                        int rowPadding = rowStride - pixelStride * width;
                        Bitmap b = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                        b.copyPixelsFromBuffer(buffer);
                        // Crops the padded bitmap back to the real 1080 × height before saving.
                        b = Bitmap.createBitmap(b, 0, 0, width, height);
                        // Closing the Image returns it to the reader. Only two can be held at
                        // once.
                        image.close();
                        // Saves the frame as a PNG in the app's temp folder, with a timestamped
                        // file name so captures do not overwrite each other.
                        String imgPath = Utils.createFile(getActivity(), b, Bitmap.CompressFormat.PNG, Const.APP_TEMP, "temp_" + System.currentTimeMillis() + ".png");
                        if (JsonUtils.checkStringIsNull(imgPath)) {
                            // The drawing screen gets the saved image path and the post's global
                            // id.
                            getActivity().startActivity(new Intent(getActivity(), TuYaActivity.class).putExtra("image_path", imgPath).putExtra("globalId", communityListBean.getGlobalId()));
                            Utils.redirectTransition(getActivity());
                        } else {
                            ToastUtils.showToast(getActivity(), "操作失败，请确认多媒体访问权限已开启");
                        }
                        break;
                    // Re-runs startIntent, which reuses the stored consent and projection.
                    case 1:
                        startIntent();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Reads the post id and topic id from the hosting activity's intent. Each is 0 when the extra
     * is absent.
     */
    public void getIntent() {
        postId = getActivity().getIntent().getIntExtra("id", 0);
        topic_id = getActivity().getIntent().getIntExtra("topic_id", 0);
    }

    /**
     * Loads the post once and lets pull-to-refresh reload the post and then its first comment
     * page.
     */
    private void initData() {
        meUserId = Utils.obtainData(getActivity(), "uid", null);
        refreshData(false);
        recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshData(false);
            }

            @Override
            public void onLoadMore() {

            }
        });
        // Paging is off, so onLoadMore is never triggered and comments always load as a single
        // first page here.
        recyclerview.setLoadingMoreEnabled(false);
    }

    /**
     * Looks up the bottom bar and list views, inflates the post header into the list, sets up the
     * adapter and capture reader, and wires clicks.
     */
    private void initView(View view) {
        getView(view, Res.getWidgetID("view_input")).setOnClickListener(this);
        llCommentBottom = getView(view, Res.getWidgetID("ll_comment_bottom"));
        ll_recyclerview = (LinearLayout) getView(view, Res.getWidgetID("ll_recyclerview"));
        recyclerview = (XRecyclerView) getView(view, Res.getWidgetID("recyclerview"));
        ivFavourite = (ImageView) getView(view, Res.getWidgetID("iv_favourite"));
        getView(view, Res.getWidgetID("iv_reply")).setOnClickListener(this);
        ivTuya = (ImageView) getView(view, Res.getWidgetID("iv_tuya"));
        viewNoNet = getView(view, Res.getWidgetID("view_no_net"));
        replynum_tv = (TextView) getView(view, Res.getWidgetID("replynum_tv"));
        getView(view, Res.getWidgetID("ll_no_net")).setVisibility(View.VISIBLE);
        getView(view, Res.getWidgetID("tv_reload")).setOnClickListener(this);

        // The header is inflated without a parent because XRecyclerView hosts it as a header row.
        // All post views below are found inside it.
        header = LayoutInflater.from(getActivity()).inflate(Res.getLayoutID("item_comm_details_top"), null);
        llNoData = getView(header, Res.getWidgetID("ll_no_data"));


        image_back = (ImageView) getView(header, Res.getWidgetID("image_back"));

        llPhoto = getView(header, Res.getWidgetID("ll_photo"));
        llFourPhoto = getView(header, Res.getWidgetID("ll_four_photo"));
        llVideoTopView = getView(header, Res.getWidgetID("ll_video_top_view"));
        llVideoBottomView = getView(header, Res.getWidgetID("ll_video_bottom_view"));
        llLike = (LinearLayout) getView(header, Res.getWidgetID("ll_like"));
        ivLike = (ImageView) getView(header, Res.getWidgetID("iv_like"));
        tvLikeCount = (TextView) getView(header, Res.getWidgetID("tv_like_count"));
        tvAudioDuration = (TextView) getView(header, Res.getWidgetID("tv_audio_duration"));

        controller = (VideoViewController) getView(header, Res.getWidgetID("controller"));
        ijkplayer = (IjkVideoView) getView(header, Res.getWidgetID("ijkplayer"));
        videoLayout = getView(header, Res.getWidgetID("video_layout"));
        iv_play = (ImageView) getView(header, Res.getWidgetID("iv_play"));
        bookImageview = (ImageView) getView(header, Res.getWidgetID("book_imageview"));

        rlTrafficTips = (RelativeLayout) getView(header, Res.getWidgetID("rl_traffic_tips"));
        tvKeepPlay = (TextView) getView(header, Res.getWidgetID("tv_keep_play"));

        llVideoStart = (LinearLayout) getView(header, Res.getWidgetID("ll_video_start"));
        ivVideo = (ImageView) getView(header, Res.getWidgetID("iv_video"));

        riHeader = (ImageView) getView(header, Res.getWidgetID("ri_header"));
        iv_isvip = (ItemColorFilterImageView) getView(header, Res.getWidgetID("iv_isvip"));
        tvName = (TextView) getView(header, Res.getWidgetID("tv_name"));
        tvTime = (TextView) getView(header, Res.getWidgetID("tv_time"));
        tvContent = (TextView) getView(header, Res.getWidgetID("tv_content"));
        tvLocation = (TextView) getView(header, Res.getWidgetID("tv_location"));
        tvTitle = (TextView) getView(header, Res.getWidgetID("tv_title"));

        ivImageOne = (ImageView) getView(header, Res.getWidgetID("iv_image_one"));
        ivImageTwo = (ImageView) getView(header, Res.getWidgetID("iv_image_two"));
        ivImageThree = (ImageView) getView(header, Res.getWidgetID("iv_image_three"));
        ivImageFour = (ImageView) getView(header, Res.getWidgetID("iv_image_four"));

        recyclerview.addHeaderView(header);
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setFocusableInTouchMode(false);
        recyclerview.requestFocus();
        ViewTool.setListviewStyleVertical(getActivity(), recyclerview);

        // The adapter's upDate hook reloads the first comment page.
        adapter = new DetailsAdapter(getActivity()) {
            @Override
            public void upDate() {
                refreshListData(false);
            }
        };
        adapter.setCheckMoreOnListener = this;
        recyclerview.setAdapter(adapter);

        // 截屏涂鸦需要屏幕录制服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMediaProjectionManager = (MediaProjectionManager) getActivity().getApplication().getSystemService(
                    Context.MEDIA_PROJECTION_SERVICE);
        } else {
            // Screen capture needs MediaProjection, which exists from Lollipop on, so the button
            // is hidden on older devices.
            ivTuya.setVisibility(View.GONE);
        }
        // A size below 1 means the app has not recorded a screen size yet, so the reader falls
        // back to 300 × 400 dp.
        mImageReader = ImageReader.newInstance(MyApplication.width < 1 ? Utils.dip2px(getActivity(), 300) : MyApplication.width,
                MyApplication.height < 1 ? Utils.dip2px(getActivity(), 400) : MyApplication.height, PixelFormat.RGBA_8888, 2);

        rlTrafficTips.setOnClickListener(this);
        tvKeepPlay.setOnClickListener(this);
        llVideoStart.setOnClickListener(this);
        llLike.setOnClickListener(this);

        iv_play.setOnClickListener(this);
        ivFavourite.setOnClickListener(this);
        ivTuya.setOnClickListener(this);
        bookImageview.setOnClickListener(this);
        // Tapping the topic title opens the topic screen for topic_id.
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("id", topic_id);
                intent.setClassName(getActivity().getPackageName(), "com.example.community.activity.TopicActivity");
                startActivity(intent);
            }
        });
    }

    /**
     * The audio card shows the duration in seconds. The stop listener resets the icon once
     * playback ends. A refresh keeps the player, so a clip already playing can still be stopped.
     */
    private void showAudio() {
        llVideoStart.setVisibility(View.VISIBLE);
        tvAudioDuration.setText(communityListBean.audioDuration + "s");
        if (musicPlayerUtils == null) {
            musicPlayerUtils = new MusicPlayerUtils();
        }
        musicPlayerUtils.setOnSeekListener(new MusicPlayerUtils.OnMusicEndListener() {
            @Override
            public void onStop() {
                ivVideo.setImageResource(R.mipmap.icon_comm_video_start);
            }
        });
    }

    /**
     * Exactly four images use the fixed 2×2 views. Any other non-empty count uses a grid adapter,
     * and an empty or null list leaves only the container visible.
     */
    private void showPhoto(View view) {
        llPhoto.setVisibility(View.VISIBLE);
        List<ImagesBean> imagesBeans = communityListBean.images;
        if (imagesBeans != null && imagesBeans.size() > 0) {
            // For the fixed layout, the URL list is rebuilt on each refresh so the image viewer
            // matches the current post.
            if (imagesBeans.size() == 4) {
                llFourPhoto.setVisibility(View.VISIBLE);
                imagesUrlList.clear();
                for (int i = 0; i < imagesBeans.size(); i++) {
                    imagesUrlList.add(imagesBeans.get(i).imageUrl);
                }
                setImageSize(ivImageOne, imagesBeans.get(0));
                setImageSize(ivImageTwo, imagesBeans.get(1));
                setImageSize(ivImageThree, imagesBeans.get(2));
                setImageSize(ivImageFour, imagesBeans.get(3));
            } else {
                // 九宫格
                if (detailsPhotoAdapter == null) {
                    // The grid and its column count are set up only the first time. Later
                    // refreshes just replace the adapter's list.
                    RecyclerView recyclerViewImage = (RecyclerView) getView(view, Res.getWidgetID("recyclerView_image"));
                    recyclerViewImage.setVisibility(View.VISIBLE);
                    // Three or more images use three columns, and one or two use two. For example,
                    // 5 images give 3 columns, and 2 give 2.
                    if (imagesBeans.size() > 2) {
                        setLayoutManager(3, recyclerViewImage);
                    } else {
                        setLayoutManager(2, recyclerViewImage);
                    }
                    detailsPhotoAdapter = new ImageAdapter(getActivity()) {
                        @Override
                        public void onclick(List<String> list, int position) {
                            ImagesDialog dialog = new ImagesDialog(context);
                            dialog.images = list;
                            dialog.select_index = position;
                            dialog.show();
                        }
                    };
                    recyclerViewImage.setAdapter(detailsPhotoAdapter);
                }
                detailsPhotoAdapter.setList(imagesBeans);
            }
        }
    }

    /**
     * The grid refuses its own scrolling, so it lays out at full height inside the header while
     * the outer list does the scrolling.
     */
    public void setLayoutManager(int spaninum, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spaninum) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
    }

    /**
     * Sizes the video area from the post's dimensions, attaches the player to the controller and
     * registers this fragment for its events.
     */
    private void showLive() {
        videoLayout.setVisibility(View.VISIBLE);
        float videoHeight = communityListBean.videoHeight;
        float videoWidth = communityListBean.videoWidth;
        // A zero width or height leaves the controller and player proportions unchanged.
        if (videoHeight != 0 && videoWidth != 0) {
            controller.videoHeight = videoHeight;
            controller.videoWidth = videoWidth;
            // Portrait videos use a fixed 0.56 ratio. Landscape uses height / width; for example,
            // 720 / 1280 gives 0.5625.
            if (videoHeight > videoWidth) {
                ijkplayer.proportion = 0.56f;
            } else {
                ijkplayer.proportion = videoHeight / videoWidth;
            }
        }
        // The height depends only on the screen width. The two numeric arguments are not read.
        setLayoutParams(videoLayout, 375.0, 210.5);
        controller.setSurface_view(videoLayout, ijkplayer);
        controller.getScreenSize();
        controller.isLivePlay(false);
        controller.screenChangeListener = this;
        controller.completeListener = this;
        controller.onPlayListener = this;
        // Portrait sources are marked for vertical full screen.
        if (communityListBean.videoWidth < communityListBean.videoHeight) {
            controller.isVerticalFull = true;
        }
        com.example.community.util.Utils.setGlide(getActivity(), bookImageview, communityListBean.videoImageUrl);
    }

    /**
     * Sets the view's height to 0.56 of the app's screen width. For example, width 1080 gives
     * (int) 604.8 = 604.
     */
    private void setLayoutParams(View view, Double videoHeight, Double videoWidht) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (int) (MyApplication.width * 0.56);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Each fixed image becomes a square 224/750 of the screen width. For example, 1080 × 224 / 750
     * = 322 after integer division.
     */
    private void setImageSize(ImageView view, ImagesBean imagesBean) {
        setImageUrl(view, imagesBean.imageUrl);
        int screenWidth = ScreenUtils.getScreenWidth(getActivity());
        ViewGroup.LayoutParams layout = view.getLayoutParams();
        if (layout != null) {
            layout.width = (layout.height = screenWidth * 224 / 750);
            view.setLayoutParams(layout);
        }
    }

    /**
     * Loads the image with Glide and routes its clicks to onClick, which maps each view id to an
     * image index.
     */
    private void setImageUrl(ImageView view, String imageUrl) {
        com.example.community.util.Utils.setGlide(getActivity(), view, imageUrl);
        view.setOnClickListener(this);
    }

    /**
     * Dispatches all clicks registered with this fragment by view id. The base class handles the
     * click first.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_play) {
            iv_play.setVisibility(View.GONE);
            bookImageview.setVisibility(View.GONE);
            // On mobile data, while the auto-play setting is 0, the traffic warning is shown
            // instead of playing.
            if (NetTools.getInstance().getNetworkState(getActivity()) == NetTools.MOBILE && MyApplication.automaticallPlay == 0) {
                rlTrafficTips.setVisibility(View.VISIBLE);
            } else {
                rlTrafficTips.setVisibility(View.GONE);
                playVideo(communityListBean.videoUrl);
            }
        } else if (v.getId() == R.id.view_input) {
            // Commenting requires login. Configs.isLogin is given 200 here.
            if (Configs.isLogin(getActivity(), 200)) {
                comment();
            }
        } else if (v.getId() == R.id.ll_like) {
            if (communityListBean != null) {
                // Sends 2 when the post is already liked and 1 when it is not. The local state
                // changes only after a reply with flag 200.
                CommunityBiz.getInstance().postLike(getActivity(), -1, communityListBean.isLiked ? 2 : 1, communityListBean.id, new OnHttpRequestListener<BaseBean>() {
                    @Override
                    public void onResult(int flag, String resultString, BaseBean bean) {
                        if (flag == 200) {
                            communityListBean.isLiked = !communityListBean.isLiked;
                            // The count follows the new state. For example, 5 likes become 6 on
                            // liking and 4 on unliking.
                            communityListBean.likeCount += communityListBean.isLiked ? 1 : -1;
                            setLiked(communityListBean.isLiked);
                            if (communityListBean.isLiked) {
                                LottieDialog dialog = new LottieDialog(getActivity());
                                dialog.flag = 1;
                                dialog.getWindow().setDimAmount(0);
                                dialog.show();
                            }
                        } else {
                            if (!StringUtils.isBlank(resultString)) {
                                ToastUtils.showShort(getActivity(), resultString);
                            }
                        }
                    }
                });
            }
        } else if (v.getId() == R.id.ll_video_start) {
            // The same button toggles audio, stopping it when playing and starting the post's
            // audio otherwise.
            if (musicPlayerUtils != null && musicPlayerUtils.isPlaying()) {//关闭
                btnAudioStop();
            } else {//开启
                btnAudioPlay(communityListBean.audioUrl);
            }
        } else if (v.getId() == R.id.tv_keep_play) {
            playVideo(communityListBean.videoUrl);
            rlTrafficTips.setVisibility(View.GONE);
            // Continuing on mobile data sets the app-wide flag to 1, so later taps skip the
            // traffic warning.
            MyApplication.automaticallPlay = 1;
        } else if (v.getId() == R.id.iv_favourite) {
            if (communityListBean != null && Configs.isLogin(getActivity(), 200)) {
                boolean isSelect = communityListBean != null;
                // An already-favourited post is cancelled and any other is added. Both replies go
                // to setReturnFavouiteData with the intended new state.
                if (isSelect & communityListBean.isFavourite) {
                    // The cancel call takes a map, which here holds the post id as both key and
                    // value.
                    Map<Integer, Integer> ids = new HashMap<>();
                    ids.put(communityListBean.id, communityListBean.id);
                    CommunityBiz.getInstance().postCancelFavouite(getActivity(), ids, new OnHttpRequestListener<BaseBean>() {
                        @Override
                        public void onResult(int flag, String resultString, BaseBean bean) {
                            setReturnFavouiteData(flag, resultString, false);
                        }
                    });
                } else {
                    CommunityBiz.getInstance().postFavouite(getActivity(), communityListBean.id, new OnHttpRequestListener<BaseBean>() {
                        @Override
                        public void onResult(int flag, String resultString, BaseBean bean) {
                            setReturnFavouiteData(flag, resultString, true);
                        }
                    });
                }
            }
        } else if (v.getId() == R.id.iv_image_one) {
            // Each fixed image opens the viewer at its own index, from 0 to 3.
            openImageDialog(0);
        } else if (v.getId() == R.id.iv_image_two) {
            openImageDialog(1);
        } else if (v.getId() == R.id.iv_image_three) {
            openImageDialog(2);
        } else if (v.getId() == R.id.iv_image_four) {
            openImageDialog(3);
        } else if (v.getId() == R.id.iv_reply) {
            goToCommlist();
        } else if (v.getId() == R.id.iv_tuya) {//涂鸦
            // The keyboard is hidden before capture begins, since the virtual display mirrors
            // whatever is on screen.
            Utils.hideSoftKeyboard(getActivity());
            tuya();
        } else if (v.getId() == R.id.tv_reload) {
            refreshData(false);
        }
    }

    /**
     * Opens the full comment list for this post. Its result comes back as DETAILS_LIST and reloads
     * the preview.
     */
    private void goToCommlist() {
        Intent intent = new Intent().setClassName(getActivity(), "com.example.community.activity.DetailsListActivity");
        intent.putExtra("postId", postId);
        startActivityForResult(intent, DETAILS_LIST);
    }

    /**
     * Opens the image viewer over imagesUrlList, starting at the given index.
     */
    private void openImageDialog(int position) {
        ImagesDialog dialog = new ImagesDialog(getActivity());
        dialog.images = imagesUrlList;
        dialog.select_index = position;
        dialog.show();
    }

    /**
     * The icon and bean change only on flag 200. Any non-blank server message is shown either way.
     */
    private void setReturnFavouiteData(int flag, String resultString, boolean isFavourite) {//false删除  true收藏
        if (flag == 200) {
            setFavouite(isFavourite);
        }
        if (!StringUtils.isBlank(resultString)) {
            ToastUtils.showShort(getActivity(), resultString);
        }
    }

    /**
     * Updates both the icon and the bean, so the next tap picks the opposite action.
     */
    private void setFavouite(boolean isFavourite) {
        if (isFavourite) {
            ivFavourite.setImageResource(R.mipmap.icon_comm_favourite_details_three);
        } else {
            ivFavourite.setImageResource(R.mipmap.icon_comm_details_three);
        }
        communityListBean.isFavourite = isFavourite;
    }

    /**
     * Switches the like pill between the red and grey styles and shows the bean's current count
     * followed by " 赞".
     */
    private void setLiked(boolean isLiked) {
        if (isLiked) {
            llLike.setBackgroundResource(R.drawable.comm_red_radius);
            tvLikeCount.setTextColor(Color.parseColor("#FFFFFF"));
            ivLike.setImageResource(R.mipmap.icon_comm_white_praised);
        } else {
            llLike.setBackgroundResource(R.drawable.comm_gray_radius_frame);
            tvLikeCount.setTextColor(Color.parseColor("#84888B"));
            ivLike.setImageResource(R.mipmap.icon_comm_white_praise);
        }
        tvLikeCount.setText(communityListBean.likeCount + " 赞");
    }

    /**
     * Stops audio only if it is playing, but always resets the icon. onPause calls it even when no
     * audio post is shown.
     */
    public void btnAudioStop() {
        if (musicPlayerUtils != null && musicPlayerUtils.isPlaying()) {
            musicPlayerUtils.stop();
        }
        ivVideo.setImageResource(R.mipmap.icon_comm_video_start);
    }

    /**
     * A null URL does nothing. Otherwise it expects musicPlayerUtils to have been created by
     * showAudio.
     */
    public void btnAudioPlay(String url) {
        if (url != null) {
            musicPlayerUtils.start(url);
            ivVideo.setImageResource(R.mipmap.icon_comm_video_pause);
        }
    }

    /**
     * Plays only once the controller exists.
     */
    private void playVideo(String url) {
        if (controller != null) {
            controller.play(url);
        }
    }

    /**
     * Replaces any open comment dialog. Submitting shows a loading indicator, and the text and
     * optional image path then lead to posting, directly or after an upload.
     */
    private void comment() {
        closeDialog(dialog);
        dialog = new CommentDialog(getActivity(), new CommentUtil.OnCommDialogListener() {
            @Override
            public void setData(String content, String path) {
                if (communityListBean != null) {
                    List image = new ArrayList<>();
                    showLoading(getActivity(), Res.getStringID("comm_posting"));
                    if (!StringUtils.isBlank(path)) {
                        // The last four characters of the path decide the route, so ".gif" files
                        // skip the upload.
                        String suffix = path.substring(path.length() - 4, path.length());
                        if (path != null && !suffix.equals(".gif")) {//不是gif图片 上传到七牛
                            // Other images are uploaded first, and the returned URL is posted with
                            // the comment. A failed upload shows the message and dismisses the
                            // loading indicator without posting.
                            MeBiz.getInstance().upLoadImageQiNiu(getActivity(), 1, path, "", "", "", new OnHttpUpLoadQiNiuListener<String>() {
                                @Override
                                public void onResult(int flag, String resultString, String fileHash, String fileKey, String fileName, String fileUrl) {
                                    if (flag == 200) {
                                        image.add(fileUrl);
                                        posting(image, content);
                                    } else {
                                        ToastUtils.showLong(getActivity(), resultString);
                                        dismissLoading();
                                    }
                                }

                                @Override
                                public void onProgress(double percent) {

                                }
                            });
                        } else {
                            // A GIF's local path is posted as-is.
                            image.add(path);
                            posting(image, content);
                        }
                    } else {
                        // With no image, the comment is posted with an empty image list.
                        posting(new ArrayList<String>(), content);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the comment with the stored user name, the current portrait and postId. Every reply
     * shows the server message and dismisses the loading indicator.
     */
    private void posting(List image, String content) {
        String username = Utils.obtainData(getActivity(), "username", null);//用户名称
        // The portrait is empty when no user info is loaded.
        String userPortrait = MyApplication.userInfoBean != null ? MyApplication.userInfoBean.userPortrait : "";//用户头像
        CommunityBiz.getInstance().postComment(getActivity(), content, 0, image, username, userPortrait, postId, new OnHttpRequestListener<BaseBean>() {
            @Override
            public void onResult(int flag, String resultString, BaseBean bean) {
                // Only success closes the dialog and reloads the first comment page, so a failed
                // post keeps the typed comment.
                if (flag == 200) {
                    closeDialog(dialog);
                    refreshListData(false);
                }
                ToastUtils.showShort(getActivity(), resultString);
                dismissLoading();
            }
        });
    }

    /**
     * Switches the page between normal and full-screen video by hiding or showing the toolbar, the
     * post chrome and the comment bar, flagging the adapter and setting the window's fullscreen
     * flag.
     */
    public void setFullScreen(boolean isFullScreen) {//全屏
        // The header's own back arrow is shown only in full screen, where the toolbar is hidden.
        image_back.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
        if (isFullScreen) {
            ll_recyclerview.setBackgroundColor(Color.BLACK);
            linear_bar.setVisibility(View.GONE);
            llVideoTopView.setVisibility(View.GONE);
            llVideoBottomView.setVisibility(View.GONE);
            llCommentBottom.setVisibility(View.GONE);
            llNoData.setVisibility(View.GONE);
            // The adapter is told full-screen mode is on and redraws its rows.
            adapter.isFull = true;
            adapter.notifyDataSetChanged();
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            ll_recyclerview.setBackgroundColor(Color.WHITE);
            linear_bar.setVisibility(View.VISIBLE);
            llVideoTopView.setVisibility(View.VISIBLE);
            llVideoBottomView.setVisibility(View.VISIBLE);
            llCommentBottom.setVisibility(View.VISIBLE);
            adapter.isFull = false;
            if (adapter.commentBeanslist != null && adapter.commentBeanslist.size() >= 0) {
                adapter.isFull = false;
                adapter.notifyDataSetChanged();
            } else {
                llNoData.setVisibility(View.VISIBLE);
            }
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Vertical scrolling of the list is turned off in full screen and back on afterwards.
        setLayoutManager(!isFullScreen);
    }

    /**
     * Replaces the list's layout manager with a vertical one whose scrolling follows the flag.
     */
    private void setLayoutManager(final boolean isCanScrll) {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return isCanScrll;
            }
        };
        recyclerview.setLayoutManager(manager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While a comment dialog exists, request code 1 carrying "select_result" is an image pick
        // and returns early; any other code-1 result is the screen-capture consent.
        if (dialog != null && data != null && data.hasExtra("select_result")) {
            if (requestCode == CommentDialog.REQUEST_IMAGE) {
                if (data != null) {
                    try {
                        ArrayList<String> list = data.getStringArrayListExtra("select_result");
                        dialog.setImageList(list);
                    } catch (Exception e) {
                        ToastUtils.showShort(getActivity(), "请上传图片");
                    }
                }
                return;
            }
        }
        // Returning from the full comment list always reloads the preview, whatever the result
        // code.
        if (DETAILS_LIST == requestCode) {
            refreshListData(false);
        } else {
            try {
                // A cancelled or failed result leaves the stored consent untouched.
                if (Activity.RESULT_OK != resultCode) {
                    return;
                }
                if (requestCode == REQUEST_MEDIA_PROJECTION) {
                    // The consent is kept app-wide, so later captures reuse it without asking
                    // again.
                    MyApplication.result = resultCode;
                    MyApplication.intent = data;
                    startIntent();
                }
            } catch (Exception e) {
                ToastUtils.showShort(getActivity(), "请上传图片");
            }
        }
    }

    /**
     * Back first leaves full-screen video and only otherwise goes to the default handling.
     */
    @Override
    public void onBackPress() {
        if (controller != null && controller.isFullScreen) {
            controller.changeScreen();
        } else {
            super.onBackPress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stops playing video and restores the play button and cover so the user can start again. It
     * also stops audio and re-enables the capture button.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (controller != null && controller.isPlaying()) {
            controller.stop();
            iv_play.setVisibility(View.VISIBLE);//继续播放
            bookImageview.setVisibility(View.VISIBLE);
        }
        btnAudioStop();
        ivTuya.setEnabled(true);
    }

    /**
     * Stops the controller only for video posts (media type 1) and releases the audio player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (controller != null && communityListBean != null && communityListBean.mediaType == 1) {
            controller.stop();
        }
        if (musicPlayerUtils != null) {
            musicPlayerUtils.onDestroyed();
        }
        // Leaving ends the capture: pending frame reads, the mirror display and the projection.
        handler.removeCallbacksAndMessages(null);
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
        }
    }

    /**
     * The controller reports full-screen changes here, and setFullScreen applies them to the page.
     */
    @Override
    public void onScreenChange(boolean isFullScreen) {
        setFullScreen(isFullScreen);
    }

    /**
     * When the video ends, the play button and cover come back.
     */
    @Override
    public void onCompletion() {
        iv_play.setVisibility(View.VISIBLE);
        bookImageview.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the post details. On success it fills the header, builds the media section for the
     * post's media type, sets the favourite and like state and then loads comments.
     */
    private void refreshData(final boolean isMore) {
        CommunityBiz.getInstance().getPostingDetail(getActivity(), postId, new OnHttpRequestListener<CommunityListBean>() {
            @Override
            public void onResult(int flag, String resultString, CommunityListBean communityListBean) {
                if (flag == 200) {
                    if (communityListBean != null) {
                        // The result string is shown as the reply count unless it is empty or "0".
                        if (!TextUtils.isEmpty(resultString) && !resultString.equals("0")) {
                            replynum_tv.setVisibility(View.VISIBLE);
                            replynum_tv.setText(resultString);
                        }
                        viewNoNet.setVisibility(View.GONE);
                        DetailsFragment.this.communityListBean = communityListBean;
                        // An isV of 1 shows the badge icon, and any other value hides it.
                        if (DetailsFragment.this.communityListBean.isV ==1){
                            iv_isvip.setVisibility(View.VISIBLE);
                        }else {
                            iv_isvip.setVisibility(View.GONE);
                        }
                        Glide.with(getActivity()).load(DetailsFragment.this.communityListBean.userAvatar)
                                .placeholder(Res.getMipMapID("icon_comm_person_default"))
                                .error(Res.getMipMapID("icon_comm_person_default"))
                                .dontAnimate().into(riHeader);
                        // Tapping the avatar opens that user's details screen by uid.
                        riHeader.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent().setClassName(getActivity(), "com.example.community.activity.UserDetailsActivity");
                                intent.putExtra("uid", communityListBean.uid);
                                startActivity(intent);
                            }
                        });
                        tvName.setText(DetailsFragment.this.communityListBean.userName);
                        tvTime.setText(DetailsFragment.this.communityListBean.createTime);
                        tvContent.setText(DetailsFragment.this.communityListBean.content);

                        // A blank position hides the location line.
                        if (StringUtils.isBlank(DetailsFragment.this.communityListBean.position)) {
                            tvLocation.setVisibility(View.GONE);
                        } else {
                            tvLocation.setText(DetailsFragment.this.communityListBean.position);
                        }
                        // Type 0 hides the title, and any other type shows it as a tappable topic
                        // link.
                        if (DetailsFragment.this.communityListBean.type == 0) {
                            tvTitle.setVisibility(View.GONE);
                        } else {
                            tvTitle.setVisibility(View.VISIBLE);
                            tvTitle.setText(DetailsFragment.this.communityListBean.title);
                        }
                        // Media type 1 builds the video section, 2 the audio section and 3 the
                        // photo section. Any other type adds none.
                        int mediaType = DetailsFragment.this.communityListBean.mediaType;
                        if (mediaType == 1) {
                            showLive();
                        } else if (mediaType == 2) {
                            showAudio();
                        } else if (mediaType == 3) {
                            showPhoto(header);
                        }
                        // setFavouite also writes the flag into the bean it just read it from.
                        setFavouite(communityListBean.isFavourite);
                        setLiked(DetailsFragment.this.communityListBean.isLiked);
                        // Comments load only after the details succeed, so the list waits for the
                        // post.
                        refreshListData(isMore);

                    }
                } else {//没有网
                    // The no-network view appears only if no post has ever loaded. A failed
                    // refresh keeps the old content and just ends the refresh animation.
                    if (DetailsFragment.this.communityListBean == null) {
                        viewNoNet.setVisibility(View.VISIBLE);
                    }
                    recyclerview.refreshComplete();
                }
            }
        });
    }

    /**
     * Loads one page of 10 comments for the post and shows at most three of them, plus a "more"
     * marker row.
     */
    private void refreshListData(final boolean isMore) {
        List<CommentBean> commentBeanslist = adapter.commentBeanslist;
        // Only a "more" load with an existing list advances the page. Everything else restarts at
        // page 1.
        if (isMore && commentBeanslist != null) {
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        CommunityBiz.getInstance().queryCommentsList(getActivity(), pageIndex, 10, 1, postId, new OnHttpRequestListener<List<CommentBean>>() {
            @Override
            public void onResult(int flag, String resultString, List<CommentBean> list) {
                if (list != null && list.size() > 0) {
                    llNoData.setVisibility(View.GONE);
                    // More than three comments are cut to three, and a CommentBean with type 1 is
                    // appended. For example, 10 returned items become 4 rows.
                    if (list.size() > 3) {
                        list = list.subList(0, 3);
                        CommentBean bean = new CommentBean();
                        bean.type = 1;
                        list.add(bean);
                    }
                    // Page 1 replaces the adapter's list, and later pages append to it.
                    if (pageIndex == 1) {
                        adapter.commentBeanslist = list;
                    } else {
                        adapter.commentBeanslist.addAll(list);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A failed reply keeps the comments already shown; an empty first page clears
                    // them. The no-data view appears when none are left.
                    if (list != null && pageIndex == 1) {
                        adapter.commentBeanslist = null;
                        adapter.notifyDataSetChanged();
                    }
                    if (adapter.commentBeanslist == null) {//没有数据
                        llNoData.setVisibility(View.VISIBLE);
                    }
                }
                // Ends whichever loading animation matches the request.
                if (isMore) {
                    recyclerview.loadMoreComplete();
                } else {
                    recyclerview.refreshComplete();
                }
            }
        });
    }

    /**
     * The adapter's "check more" row opens the full comment list.
     */
    @Override
    public void checkmore() {
        goToCommlist();
    }

    /**
     * Play-open events from the controller need no action here.
     */
    @Override
    public void play(boolean isPlay) {
    }

}

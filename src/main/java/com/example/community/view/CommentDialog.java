/*
 * A bottom comment dialog with a text box, a paged emoticon panel and at most one attached image.
 * onCreate finds the views, creates the pager adapter with initViewPager, and then calls initData.
 * initData fills the emoji tab from an asset file and, unless the GIF tab is hidden, starts a
 * remote request whose callback splits stored GIF rows into pages. The two tab buttons swap the
 * adapter's list and column count through setRadioEnabled. Send hands the text and imageUrl to the
 * listener, and the public setImageList takes a picked file path for the preview.
 */
package com.example.community.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.utils.Utils;
import com.android.jsbcmasterapp.view.UpPopBottomDialog;
import com.bumptech.glide.Glide;
import com.example.community.R;
import com.example.community.adapter.ImageDialogAdapter;
import com.example.community.listener.SoftKeyBoardListener;
import com.example.community.model.CommDialogPhotoBean;
import com.example.community.model.biz.CommunityBiz;
import com.example.community.util.CommentUtil;
import com.example.community.util.FileUtil;
import com.qiniu.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.litepal.LitePal;

/**
 * Also its own click listener: onClick handles every registered view by id, covering sending,
 * switching between keyboard and panel, tabs, picking and removing the image.
 */
public class CommentDialog extends UpPopBottomDialog  implements View.OnClickListener {
    private EditText reply_edittext;
    /**
     * Request code passed to the selector's start on the host Activity, so that Activity's result
     * callback can recognise the pick.
     */
    public static final int REQUEST_IMAGE = 1;
    /**
     * Passed to the selector as its origin so the current pick shows as preselected; the delete
     * button and setImageList clear it.
     */
    public ArrayList<String> mSelectPath = new ArrayList<>();
    private LinearLayout llSelectImage, llExpression;
    private ImageView ivSelectImage;
    /**
     * Null at first, and empty after delete. Otherwise it holds either a local file path from
     * setImageList or the URL of a tapped GIF tile; the newest choice replaces the older one.
     */
    private String imageUrl;
    private Context context ;
    private ViewPager viewPager;
    private CommentUtil.OnCommDialogListener listener;
    private LinearLayout llDialogBottom;
    private ImageView ivShowPhoto ;
    private ImageView ivShowImage ;
    private TextView tvImage, tvGif ;
    /**
     * GIF pages of at most eight items each. They stay null until the emoticon callback finds
     * stored rows.
     */
    private List<List<CommDialogPhotoBean>> valueList;
    /**
     * Last keyboard height applied to the panel, compared in sendHeight to skip repeat callbacks.
     */
    private int layoutHeight = 0;
    private LinearLayout llTABBottom ;
    private TextView tvSendOut ;
    private ImageView ivShowKeyBoard ;
    private boolean isGifHidden ;
    private MenuViewPagerAdapter menuViewPagerAdapter ;
    /**
     * Emoji pages built from the asset JSON and shown with seven columns.
     */
    private List<List<CommDialogPhotoBean>> listCommDialogPhotoBean;

    /**
     * The context must be an Activity, because it is cast to Activity for the keyboard helpers,
     * the image selector and permission requests.
     */
    public CommentDialog(@NonNull Context context, CommentUtil.OnCommDialogListener listener) {
        super(context);
        this.context = context ;
        this.listener = listener ;
    }
    /**
     * Result code for the storage permission request; the system reports the result to the host
     * Activity, not to this dialog.
     */
    public static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_dialog_layout);
        View parent = findViewById(R.id.main_content);
        // Forces the content width to MyApplication.width, so the sheet spans the width stored
        // there and not the layout's own size.
        ViewGroup.LayoutParams params = parent.getLayoutParams();
        params.width = MyApplication.width;
        parent.setLayoutParams(params);
        reply_edittext = findViewById(R.id.reply_edittext);
        Utils.showSoftKeyBoard((Activity) context ,  reply_edittext);
        findViewById(R.id.iv_delete).setOnClickListener(this);
        findViewById(R.id.emptyviewaa).setOnClickListener(this);
        findViewById(R.id.ll_layout).setOnClickListener(this);
        llSelectImage = findViewById(R.id.ll_select_image);
        ivSelectImage = findViewById(R.id.iv_select_image);
        viewPager = findViewById(R.id.viewpager);
        llDialogBottom = findViewById(R.id.ll_dialog_bottom);
        ivShowPhoto = findViewById(R.id.iv_show_photo);
        ivShowImage = findViewById(R.id.iv_show_image);
        ivShowKeyBoard = findViewById(R.id.iv_show_keyboard);
        tvImage = findViewById(R.id.tv_image);
        tvGif = findViewById(R.id.tv_gif);
        LinearLayout llGif = findViewById(R.id.ll_gif) ;
        llExpression = findViewById(R.id.ll_expression) ;
        llTABBottom = findViewById(R.id.ll_tab_bottom) ;
        tvSendOut = findViewById(R.id.tv_send_out);
        // Tapping the text box closes the emoticon panel and swaps the toggle icon back to the
        // emoticon one.
        reply_edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llDialogBottom.setVisibility(View.GONE);
                clickKeyBoardOrEdit();
            }
        });
        reply_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text disables send and greys it. An attached image
                // alone never enables it, because only this watcher changes the button's state.
                if(!StringUtils.isBlank(s.toString())){
                    tvSendOut.setEnabled(true);
                    tvSendOut.setTextColor(Color.parseColor("#F54343"));
                }else{
                    tvSendOut.setEnabled(false);
                    tvSendOut.setTextColor(Color.parseColor("#B8B7B7"));
                }
            }
        });
        //需要回调很多次（当点击EdiText时，上下滑动时都会有回调），需要控制数值相同时不执行，否则会不停循环。
        SoftKeyBoardListener.setListener((Activity) context, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                //显示软件盘
                sendHeight(height);
            }

            @Override
            public void keyBoardHide(int height) {
                //隐藏软件盘
            }
        });

        // With no appVersionBean, isGifHidden stays false and the GIF tab is shown.
        if(MyApplication.appVersionBean != null){
            // isGifHidden is true when isShowExpression is 0. In that case the GIF tab is hidden
            // and initData never fetches GIF emoticons.
            isGifHidden = (MyApplication.appVersionBean.isShowExpression == 0) ;
            if(isGifHidden){
                llGif.setVisibility(View.GONE);
            }
        }
        // This order is required, since initData calls setList on the adapter that initViewPager
        // creates; swapping the two calls would throw a NullPointerException.
        initViewPager();
        initData();

        tvSendOut.setOnClickListener(this);
        tvImage.setOnClickListener(this);
        tvGif.setOnClickListener(this);
        ivShowPhoto.setOnClickListener(this);
        ivShowImage.setOnClickListener(this);
        ivShowKeyBoard.setOnClickListener(this);
    }

    /**
     * Both tabs are filled here: the emoji pages at once, and the GIF pages later in the request
     * callback. tvGif is enabled, which marks the emoji tab as the active one.
     */
    private void initData() {
        listCommDialogPhotoBean = CommunityBiz.getInstance().getListCommDialogPhotoBean(FileUtil.readAssetsFile(context ,
                "EmojiList.json")) ;
        menuViewPagerAdapter.setList(listCommDialogPhotoBean , 7);
        tvGif.setEnabled(true);
        if(!isGifHidden){
            CommunityBiz.getInstance().getAppemoticons(context,new OnHttpRequestListener<List<CommDialogPhotoBean>>() {
                @Override
                public void onResult(int state, String message, List<CommDialogPhotoBean> data) {
                    // The callback ignores state and data and reads the GIF rows stored by LitePal
                    // in orderIndex order, so it pages whatever is stored locally, whether or not
                    // the request succeeded.
                    List<CommDialogPhotoBean> mList = LitePal.order("orderIndex asc").find(CommDialogPhotoBean.class);
                    if(mList != null && mList.size() > 0){
                        valueList = new ArrayList<>();
                        int pageNum = 0;
                        int lastNum = 0 ;
                        // Page count rounds up. For example, 19 rows give 19 % 8 = 3, so pageNum
                        // is 3 and lastNum is 3; 16 rows give pageNum 2 and lastNum 0.
                        if(mList.size() % 8 == 0){
                            pageNum = mList.size() / 8;
                        }else{
                            pageNum = mList.size() / 8 + 1 ;
                            lastNum = mList.size() % 8 ;
                        }
                        if(pageNum > 1){
                            int start = 0 ;
                            int end = 0 ;
                            // The pages are consecutive subList ranges. For 19 rows they are
                            // [0,8), [8,16) and [16,19): end grows by 8 each time except on a
                            // short last page, where it grows by lastNum.
                            for (int i = 0; i < pageNum; i++) {
                                if(i == pageNum - 1 && lastNum != 0){
                                    end += lastNum ;
                                }else{
                                    end = end + 8 ;
                                }
                                List<CommDialogPhotoBean> page = mList.subList(start ,  end);
                                start = start + 8;
                                valueList.add(page);
                            }
                        }else{
                            // Eight rows or fewer make a single page holding the whole list. The
                            // adapter is not notified here, so GIF pages first appear when the GIF
                            // tab is selected.
                            valueList.add(mList);
                        }
                    }
                }
            });
        }
    }


    /**
     * Splits the keyboard height in the ratio 426:534 for the emoticon area and 108:534 for the
     * tab bar. For example, 801 gives 638 and 162; integer division can lose a pixel from the
     * total.
     */
    private void sendHeight(int height){
        if(height == 0) return ;
        if(height != layoutHeight){
            layoutHeight = height ;
            int expressionHeight = height * 426 / 534 ;
            int tabHeight = height * 108 / 534 ;
            setHeight(llExpression , expressionHeight);
            setHeight(llTABBottom , tabHeight);
        }
    }

    /**
     * Does nothing when the view has no layout params yet.
     */
    private void setHeight(LinearLayout v,int h){
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if(layoutParams != null){
            layoutParams.height =h;
            v.setLayoutParams(layoutParams);
        }
    }

    /**
     * This method and clickGif keep exactly one of the two toggle icons visible: the emoticon icon
     * while typing, and the keyboard icon while the panel is open.
     */
    private void clickKeyBoardOrEdit() {
        ivShowImage.setVisibility(View.VISIBLE);
        ivShowKeyBoard.setVisibility(View.GONE);
    }
    private void clickGif(){
        ivShowImage.setVisibility(View.GONE);
        ivShowKeyBoard.setVisibility(View.VISIBLE);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId() ;
        if(id == R.id.emptyviewaa) {
            dismiss();
        }else if(id == R.id.tv_send_out){
            // Sending neither dismisses the dialog nor clears the input. imageUrl may be null,
            // empty, a file path or a URL.
            listener.setData(reply_edittext.getText().toString() , imageUrl);
        }else if(id == R.id.iv_show_keyboard){
            llDialogBottom.setVisibility(View.GONE);
            // toggleSoftInput toggles rather than shows, so this brings the keyboard up only
            // because opening the panel hid it first.
            final InputMethodManager imm = (InputMethodManager) reply_edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            clickKeyBoardOrEdit();
        }else if(id == R.id.iv_show_photo){
            pickImage();
        }else if(id == R.id.iv_show_image){
            //隐藏软件盘
            InputMethodManager  imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(reply_edittext.getWindowToken(),0);
            llDialogBottom.setVisibility(View.VISIBLE);
            clickGif();
        }else if(id == R.id.tv_image){
            // The emoji tab uses seven columns and the GIF tab uses four. The tab whose button is
            // disabled is the current one.
            setRadioEnabled(false , 7);
        }else if(id == R.id.tv_gif){
            setRadioEnabled(true , 4);
        }else if(id == R.id.iv_delete){
            // Removing the attachment resets the preview, the URL and the selector's preselection
            // together.
            llSelectImage.setVisibility(View.GONE);
            imageUrl = "" ;
            mSelectPath.clear();
            ivSelectImage.setImageResource(Res.getMipMapID("img_default"));
        }


    }

    /**
     * 初始化viewpager
     */
    private void initViewPager() {
        // valueList is normally still null here, so the pager starts with zero pages until
        // initData calls setList.
        menuViewPagerAdapter = new MenuViewPagerAdapter(valueList , 7);
        viewPager.setAdapter(menuViewPagerAdapter);

    }

    /**
     * spanNum picks the data: 7 selects the emoji pages, and any other value selects the GIF
     * pages, which may still be null.
     */
    public void setRadioEnabled(boolean isChecked ,  int spanNum) {
        tvGif.setEnabled(!isChecked);
        tvImage.setEnabled(isChecked);
        if(spanNum == 7){
            menuViewPagerAdapter.setList(listCommDialogPhotoBean , spanNum);
        }else{
            menuViewPagerAdapter.setList(valueList , spanNum);
        }
    }

    /**
     * 从相册中选择图片
     */
    private void pickImage() {
        // On API 16 and later, a missing permission only triggers a request; the selector does not
        // open, so the user must tap again after granting.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        context.getString(R.string.mis_permission_rationale),
                        REQUEST_STORAGE_READ_ACCESS_PERMISSION);
            }else{
                MultiImageSelector selector = MultiImageSelector.create(context);
                // count(1) with multi() lets the user pick at most one image.
                selector.count(1);
                selector.multi();
                selector.origin(mSelectPath);
                selector.start((Activity) context, REQUEST_IMAGE);
            }
        }else{
            MultiImageSelector selector = MultiImageSelector.create(context);
            selector.count(1);
            selector.multi();
            selector.origin(mSelectPath);
            selector.start((Activity) context, REQUEST_IMAGE);
        }
    }
    /**
     * 请求权限
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // A rationale dialog appears first when the system says one is needed. Its OK button asks
        // again, and cancel does nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
        }
    }

    /**
     * The first path becomes imageUrl and is loaded from the file as a 0.1-scale thumbnail. A null
     * list clears the selection but leaves imageUrl and the preview as they were.
     */
    public void setImageList(List<String> mSelectPath) {
        this.mSelectPath.clear();
        if(mSelectPath != null){
            this.mSelectPath.addAll(mSelectPath) ;
            this.imageUrl = this.mSelectPath.get(0) ;
            llSelectImage.setVisibility(View.VISIBLE);
            Uri uri = Uri.fromFile(new File(imageUrl));
            Glide.with(context).load(uri).centerCrop().thumbnail(0.1f).placeholder(Res.getMipMapID("img_default")).error(Res.getMipMapID("img_default")).into(ivSelectImage);
        }
    }


    /**
     * Each page is a non-scrolling grid with spanNum columns plus a row of dots. It is rebuilt
     * whenever the list changes.
     */
    public class MenuViewPagerAdapter extends PagerAdapter {
        private List<List<CommDialogPhotoBean>> mList  ;
        private int spanNum ;
        public MenuViewPagerAdapter(List<List<CommDialogPhotoBean>> mList , int spanNum) {
            this.mList = mList ;
            this.spanNum = spanNum ;
        }
        @Override
        public int getCount() {

            // A null or empty list gives no pages, so an empty GIF tab shows nothing.
            return (mList != null && mList.size() > 0 ) ? mList.size()  : 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View inflate = LayoutInflater.from(context).inflate(Res.getLayoutID("comm_dialog_viewpager_layout"), null, false);
            RecyclerView recyclerview = inflate.findViewById(R.id.recyclerview);
            LinearLayout llDot = inflate.findViewById(R.id.ll_dot) ;
            llDot.removeAllViews();
            // Every page builds its own dot row, with one dot per page and the dot for this page
            // highlighted.
            for (int i = 0; i < mList.size(); i++) {
                ImageView iv = new ImageView (context);
                LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                marginLayoutParams.setMargins(10,0,10,0);
                iv.setLayoutParams(marginLayoutParams);
                if(iv != null){
                    iv.setBackgroundResource(position == i? R.drawable.comm_dialog_select_dot: R.drawable.comm_dialog_unselect_dot);
                    if(llDot != null) llDot.addView(iv) ;
                }
            }
            // Vertical scrolling is off so each page shows a fixed grid, and the ViewPager handles
            // horizontal paging.
            recyclerview.setLayoutManager(new GridLayoutManager(context , spanNum) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // A tapped tile either adds text to the input or becomes the attachment, so a GIF
            // replaces any picked photo.
            ImageDialogAdapter imageDialogAdapter =  new ImageDialogAdapter(context , spanNum) {
                @Override
                public void selectImage(String imageUrl, String name, int index) {
                    // Items with a name are appended to the end of the text, the cursor after
                    // them. Items without one become the attached image and replace imageUrl.
                    if(!StringUtils.isBlank(name)){
                        reply_edittext.setText(reply_edittext.getText().toString() + name);
                        reply_edittext.setSelection(reply_edittext.getText().length());
                    }else{
                        llSelectImage.setVisibility(View.VISIBLE);
                        CommentDialog.this.imageUrl = imageUrl ;
                        Glide.with(context).load(CommentDialog.this.imageUrl).asGif().placeholder(Res.getMipMapID("img_default")).
                                error(Res.getMipMapID("img_default")).into(ivSelectImage);
                    }
                }
            };
            recyclerview.setAdapter(imageDialogAdapter);
            // The page's items are set directly on the adapter's field after setAdapter.
            imageDialogAdapter.mList = mList.get(position);
            container.addView(inflate);
            return inflate;
        }

        /**
         * Setting the list together with spanNum lets one adapter serve both tabs.
         */
        public void setList(List<List<CommDialogPhotoBean>> mList , int spanNum) {
            this.mList = mList ;
            this.spanNum = spanNum ;
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so a tab switch redraws
            // pages with the new list and column count instead of keeping stale ones.
            return POSITION_NONE ;
        }
    }
}

/*
 * Shows a list of image URLs full screen in a dialog, one swipeable page per URL, with a page
 * counter and an optional save button. Callers set images, select_index and isShowDown before the
 * dialog is first shown, because onCreate reads them once through initData to build the pager.
 * ImagesAdapter loads each page through Universal Image Loader, then checks the cached file's MIME
 * type to choose a zoomable view for still images or a Glide view for GIFs. Tapping either image
 * view dismisses the dialog, and the save button checks storage permission before handing the
 * current page's URL to SavePicUtils.
 */
package com.example.community.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.listener.ImageLoadingListenerAdapter;
import com.android.jsbcmasterapp.utils.JsonUtils;
import com.android.jsbcmasterapp.utils.SavePicUtils;
import com.android.jsbcmasterapp.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.community.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import demo.android.com.devlib.view.subscaleview.ImageSource;
import demo.android.com.devlib.view.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看图片对话框，可以放大缩小，可以保存图片
 */
public class ImagesDialog extends Dialog implements View.OnClickListener {
    /**
     * Held as an Activity so page callbacks can check isFinishing, reach the Application and give
     * Glide a lifecycle.
     */
    private Activity mContext;
    private ViewPager viewpager;
    private TextView pagenum_textview;
    private TextView download_tv;
    /**
     * Must be filled before the dialog is shown; if it is null or empty, no adapter is set and the
     * pager stays blank.
     */
    public List<String> images;
    /**
     * Created on the first save click and reused for later ones.
     */
    private SavePicUtils picUtils;
    private String permissionName = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * When false, the save button is made INVISIBLE rather than GONE, so it still keeps its space
     * in the layout.
     */
    public boolean isShowDown = true;
    /**
     * Page shown first; it is read only in initData, so changing it after onCreate has no effect.
     */
    public int select_index;

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public ImagesDialog(Context context) {
        super(context, R.style.dialog);
        this.mContext = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.comm_fullimages_layout);
        View main_content = findViewById(R.id.main_content);
        ViewGroup.LayoutParams params = main_content.getLayoutParams();
        // Forces the content to the width stored in MyApplication.width, whatever the dialog style
        // would otherwise give.
        params.width = MyApplication.width;
        main_content.setLayoutParams(params);

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        pagenum_textview = (TextView) findViewById(R.id.pagenum_textview);
        download_tv = (TextView) findViewById(R.id.download_tv);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Guards against a page change arriving after the Activity has begun finishing.
                if (images != null && !mContext.isFinishing()) {
                    // The counter is one-based, so position 0 of 5 images reads "1/5".
                    pagenum_textview.setText((position + 1) + "/" + images.size());
                }

            }
        });
        download_tv.setOnClickListener(this);
        findViewById(R.id.back_btn).setVisibility(View.GONE);
        initData();
    }

    private void initData() {
        if (images != null && !images.isEmpty()) {
            download_tv.setVisibility(isShowDown?View.VISIBLE:View.INVISIBLE);
            // Starts at "1/..." even when select_index is not zero; the listener corrects it if
            // setCurrentItem below changes the page.
            pagenum_textview.setText("1/" + images.size());
            LayoutInflater inflater = LayoutInflater.from(mContext);
            int size = images.size();
            List<View> list = new ArrayList<>();
            // One inflated page view per image is kept for the dialog's lifetime, and the adapter
            // adds and removes these same views.
            for (int i = 0; i < size; i++) {
                list.add(inflater.inflate(R.layout.fullimages_item, null));
            }
            viewpager.setAdapter(new ImagesAdapter(list));
            viewpager.setCurrentItem(select_index);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.download_tv) {
            // Checked on every click, so a permission granted in settings while the dialog is open
            // takes effect on the next tap.
            if (!hasPermission(mContext, permissionName)) {
                ToastUtils.showToast(mContext, "请在设置里开启存储权限");
                return;
            }
            String imageUrl = images.get(viewpager.getCurrentItem());
            // Saving starts only when JsonUtils.checkStringIsNull returns true for the URL.
            if (JsonUtils.checkStringIsNull(imageUrl)) {
                if (picUtils == null) {
                    picUtils = new SavePicUtils(mContext);
                }
                picUtils.downloadAndSave(mContext, imageUrl);
            }
        }
    }

    private class ImagesAdapter extends MyBaseViewPagerAdapter {
        List<View> list;

        public ImagesAdapter(List<View> list) {
            super(list);
            this.list = list;
        }

        /**
         * Replaces the base instantiateItem completely, so loadData is not called here and the
         * image load is repeated each time a page is re-added.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager viewPager = (ViewPager) container;
            View view = list.get(position);
            viewPager.addView(view);
            final SubsamplingScaleImageView fullimageview = getView(view, R.id.fullimageview);
            final ImageView gif_imageview = getView(view, R.id.gif_imageview);
            final View progresslayout = getView(view, R.id.progresslayout);
            final TextView progresstext = getView(view, R.id.progresstext);
            //加载图片，拿到缓存中的文件，根据文件类型，显示不同的View
            final String path = images.get(position);
            MyApplication application = (MyApplication) mContext.getApplication();
            ImageLoader.getInstance().loadImage(path, null, MyApplication.options, new ImageLoadingListenerAdapter() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progresslayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // If Universal Image Loader cannot decode the URL, Glide is tried on the same
                    // URL in the GIF view.
                    progresslayout.setVisibility(View.GONE);
                    //显示gif图
                    gif_imageview.setVisibility(View.VISIBLE);
                    fullimageview.setVisibility(View.GONE);
                    Glide.with(mContext).load(path).into(gif_imageview);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progresslayout.setVisibility(View.GONE);
                    // Works from the disk-cached file rather than the decoded bitmap, so a large
                    // still image can be tiled by the zoomable view.
                    final File imagefile = ImageLoader.getInstance().getDiskCache().get(path);
                    if (imagefile != null) {
                        BitmapFactory.Options option = new BitmapFactory.Options();
                        // Reads only the header, so the MIME type is found without allocating the
                        // pixels.
                        option.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imagefile.getPath(), option);
                        String type = option.outMimeType;
                        if (!TextUtils.isEmpty(type)) {
                            // Drops the six-character "image/" prefix, so "image/gif" becomes
                            // "gif" and "image/jpeg" becomes "jpeg".
                            type = type.substring(6, type.length());
                            if (type.equals("gif")) {
                                gif_imageview.setVisibility(View.VISIBLE);
                                fullimageview.setVisibility(View.GONE);
                                // SOURCE caching keeps the original GIF bytes on disk, so all
                                // frames can be replayed.
                                Glide.with(mContext).load(path).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gif_imageview);
                            } else {
                                fullimageview.setImage(ImageSource.uri(imagefile.getPath()));
                            }
                        }
                    }
                }
            }, new ImageLoadingProgressListener() {

                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // A zero total shows nothing and avoids dividing by zero.
                    if (total == 0) return;
                    // For example, 512 of 2048 bytes gives 25, shown as "25%".
                    int per = (int) (current * 100.0 / total);
                    progresstext.setText(per + "%");
                    // Hides the progress layout as soon as the full size has arrived, before the
                    // completion callback runs.
                    if (per == 100) {
                        progresslayout.setVisibility(View.GONE);
                    }
                }
            });
            gif_imageview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            fullimageview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return list.get(position);
        }

    }

    /**
     * The cast is unchecked, so a caller that assigns the result to the wrong view type gets a
     * ClassCastException at that assignment.
     */
    protected <T extends View> T getView(View v, int id) {
        return (T) v.findViewById(id);
    }

    /**
     * A pager adapter over a fixed list of ready-made views, where each page's key object is its
     * view.
     */
    public class MyBaseViewPagerAdapter extends PagerAdapter {
        public List<View> list;

        public MyBaseViewPagerAdapter(List<View> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the page view itself.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(list.get(position));
        }


        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager viewPager = (ViewPager) container;
            View view = list.get(position);
            viewPager.addView(view);
            loadData(view, position);
            return list.get(position);
        }

        /**
         * Hook for subclasses that keep the base instantiateItem; it does nothing here.
         */
        public void loadData(View view, int position) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null and restoring nothing means the adapter keeps no page state across
            // recreation.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }

    public boolean hasPermission(Context mContext, String permissionName) {
        // checkCallingOrSelfPermission also passes when the app itself holds the permission, not
        // only an IPC caller.
        return mContext.checkCallingOrSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
    }


}

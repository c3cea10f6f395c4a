/*
 * Loads remote images into image views with Glide and sets a view's margins from values given in
 * dp.
 */
package com.example.community.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 社区模块的小工具
 */
public class Utils {

    /**
     * 加载网络图片, 加载中显示浅灰色
     */
    public static void setGlide(Context context, ImageView imageView, String url) {
        // A light grey shows while the image loads and a slightly darker grey shows if the load
        // fails.
        Glide.with(context).load(url).placeholder(new ColorDrawable(0xFFEEEEEE)).error(new ColorDrawable(0xFFDDDDDD)).into(imageView);
    }

    /**
     * 设置外边距, 单位 dp
     */
    public static void setMargin(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view whose layout params carry no margins is left unchanged, with no error.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            Context context = view.getContext();
            ((ViewGroup.MarginLayoutParams) params).setMargins(SizeUtils.dip2px(context, left), SizeUtils.dip2px(context, top),
                    SizeUtils.dip2px(context, right), SizeUtils.dip2px(context, bottom));
            // Setting the params back makes the view request a new layout, so the new margins take
            // effect.
            view.setLayoutParams(params);
        }
    }
}

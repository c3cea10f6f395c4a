/*
 * One post image: its URL and pixel size, which the waterfall card uses for its aspect ratio.
 */
package com.example.community.model;

import com.android.jsbcmasterapp.model.BaseBean;

/**
 * 帖子图片
 */
public class ImagesBean extends BaseBean {

    public String imageUrl;
    public int imageWidth;
    public int imageHeight;
    /**
     * 发帖时上传后的图片地址
     */
    public String imageaFile;
}

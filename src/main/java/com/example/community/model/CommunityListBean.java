/*
 * Data holder for one post in feed lists: author, text, counts and flags, and topic link. Its
 * media fields are video URL, cover and size, audio URL and duration, or the images list, and
 * mediaType tells which of them apply. IsSelected holds the selection state in favourites edit
 * mode.
 */
package com.example.community.model;

import com.android.jsbcmasterapp.model.NewsListBean;

import java.util.List;

/**
 * 帖子. title (话题名), orderIndex (分页游标) and globalId come from NewsListBean.
 */
public class CommunityListBean extends NewsListBean {

    public int id;
    public String appId;
    public String uid;
    public String userName;
    public String userAvatar;
    public int isV;
    public String content;
    /**
     * 显示用的时间文字
     */
    public String createTime;
    public String week;
    public int commentNumber;
    public int commentCount;
    public int likeCount;
    public boolean isLiked;
    public boolean isTop;
    public boolean isFavourite;
    public int orderType;
    public String position;
    public int topicId;
    public String topicGlobalId;
    /**
     * 0 圈子, 其它为话题
     */
    public int type;
    /**
     * 1 视频, 2 音频, 3 图片, 其它 文字
     */
    public int mediaType;
    public String videoUrl;
    public String videoImageUrl;
    public int videoWidth;
    public int videoHeight;
    public String audioUrl;
    public int audioDuration;
    public String postingDetailUrl;
    /**
     * The waterfall image card shows and sizes only the first entry; a null or empty list hides
     * its image.
     */
    public List<ImagesBean> images;
    /**
     * 收藏编辑时是否选中
     */
    public boolean IsSelected;
}

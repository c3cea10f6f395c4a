package com.example.community.model;

import com.android.jsbcmasterapp.model.NewsListBean;

import java.util.List;

/**
 * 话题 / 圈子详情头部. title, imageUrl and globalId come from NewsListBean.
 */
public class TopicAndCirclesHeadBean extends NewsListBean {

    public String appId;
    public int topicId;
    public String description;
    /**
     * 1 已关注
     */
    public int followed;
    public int followedCount;
    public int postingCount;
    public List<FollowersBean> followers;
}

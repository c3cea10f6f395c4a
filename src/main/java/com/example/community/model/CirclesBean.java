/*
 * Holds one circle's data as public fields on top of NewsListBean: description, follower and post
 * counts, and a list of followers.
 */
package com.example.community.model;

import com.android.jsbcmasterapp.model.NewsListBean;

import java.util.List;

/**
 * 圈子
 *
 */
public class CirclesBean extends NewsListBean {

    public int id;
    public String appId;
    public int type;
    public int followedCount;
    public String description;
    public int postingCount;
    public List<FollowersBean> followers;
}

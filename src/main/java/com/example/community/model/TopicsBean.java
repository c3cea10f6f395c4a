/*
 * Holds one topic's data as public fields on top of NewsListBean, including its post and
 * discussion counts.
 */
package com.example.community.model;

import com.android.jsbcmasterapp.model.NewsListBean;

/**
 * 话题
 *
 */
public class TopicsBean extends NewsListBean {

    public int id;
    public String description;
    public String appId;
    public int type;
    public int postingCount;
    public int discussNumber;
}

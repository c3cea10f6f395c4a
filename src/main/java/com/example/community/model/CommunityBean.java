/*
 * Holds the two lists, circles and topics, shown in the community home header.
 */
package com.example.community.model;

import com.android.jsbcmasterapp.model.BaseBean;

import java.util.List;

/**
 * 社区首页头部: 圈子和话题
 */
public class CommunityBean extends BaseBean {

    public List<CirclesBean> circles;
    public List<TopicsBean> topics;
}

/*
 * One member of a circle: user id, name, avatar and the verified flag isV.
 */
package com.example.community.model;

import com.android.jsbcmasterapp.model.BaseBean;

/**
 * 圈子成员
 */
public class FollowersBean extends BaseBean {

    public String userId;
    public String userName;
    public String userAvatar;
    public int isV;
}

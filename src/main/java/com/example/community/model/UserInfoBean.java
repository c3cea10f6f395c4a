/*
 * Community profile of one user: identity, verified flag, level, follow and fan counts, whether
 * the viewer follows them, and personal details.
 */
package com.example.community.model;

import com.android.jsbcmasterapp.model.BaseBean;

/**
 * 社区用户信息
 */
public class UserInfoBean extends BaseBean {

    public String userId;
    public String userName;
    public String userAvatar;
    public String userTitle;
    public int isV;
    public String userLevel;
    public String userLevelName;
    public int followCount;
    public int fanCount;
    /**
     * 1 已关注
     */
    public int followed;
    /**
     * yyyy-MM-dd
     */
    public String birthday;
    public String gender;
    public String address;
}

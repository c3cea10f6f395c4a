package com.android.jsbcmasterapp.model.user;

import com.android.jsbcmasterapp.model.BaseBean;

/**
 * The signed-in user of the host app.
 */
public class UserInfoBean extends BaseBean {
    public String userId;
    public String userName;
    public String userPortrait;
    public int isV;
}

package com.android.jsbcmasterapp.model.home;

import com.android.jsbcmasterapp.model.BaseBean;

/**
 * App settings read at start-up from assets/app_settings.json.
 */
public class AppVersionBean extends BaseBean {
    /**
     * 1 = list (white background, one column); anything else = waterfall (grey, two columns).
     */
    public int communityShowType;
    /**
     * Whether the comment dialog offers the sticker page.
     */
    public int isShowExpression;
}

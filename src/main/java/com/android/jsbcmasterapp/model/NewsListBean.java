package com.android.jsbcmasterapp.model;

/**
 * A list item with a title and a picture: the base of circles and topics.
 */
public class NewsListBean extends BaseBean {
    public String title;
    public String imageUrl;
    public long orderIndex;
    public long globalId;

    public String getGlobalId() {
        return String.valueOf(globalId);
    }
}

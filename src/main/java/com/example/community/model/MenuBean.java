/*
 * Describes one tab, built through three chained constructors that each add fields to the previous
 * one. Fields a constructor does not take keep Java defaults (0, false, null). uid, gender,
 * birthday and address have no constructor parameter and are set directly.
 */
package com.example.community.model;

import com.android.jsbcmasterapp.model.BaseBean;

/**
 * 页签: articleType 决定页面 (MenuUtils), type 是 RecommendFragment 的列表类型
 */
public class MenuBean extends BaseBean {

    public String title;
    public int id;
    public int articleType;
    public int type;
    public String topicGlobalId;
    public boolean isTopic;
    public boolean isCircle;
    public String uid;
    public String gender;
    public String birthday;
    public String address;

    public MenuBean(String title, int articleType) {
        this.title = title;
        this.articleType = articleType;
    }

    public MenuBean(String title, int id, int articleType, int type) {
        this(title, articleType);
        this.id = id;
        this.type = type;
    }

    public MenuBean(String title, int id, int articleType, int type, String topicGlobalId, boolean isTopic, boolean isCircle) {
        this(title, id, articleType, type);
        this.topicGlobalId = topicGlobalId;
        this.isTopic = isTopic;
        this.isCircle = isCircle;
    }
}

/*
 * Builds the tab lists for the community screen, the topic or circle screen and the user-detail
 * screen, and turns a tab's MenuBean into its fragment. redirectByArticleType picks the fragment
 * by articleType. It creates the fragment by reflection from a class name under PREFIX and passes
 * the bean's fields to it in a Bundle.
 */
package com.example.community.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.jsbcmasterapp.fragment.NotFoundFragment;
import com.example.community.model.MenuBean;
import com.qiniu.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuUtils {
    /**
     * Fragment classes are looked up by these names at run time, so renaming or moving one makes
     * getFragmentByReflect fall back to NotFoundFragment.
     */
    public static final String PREFIX = "com.example.community.activity.fragment.";
    public static final String RECOMMEND = "RecommendFragment";
    public static final String USERPHOTO = "UserPhotoFragment";
    public static final String PERSONALDATA = "PersonalDataFragment";
    public static final int RECOMMEND_ID = 1;
    public static final int USERPHOTO_ID = 2;
    public static final int PERSONALDATA_ID = 3;

    public static List<MenuBean> getCommunityTab() {
        List<MenuBean> menu = new ArrayList<>();
        menu.add(new MenuBean("推荐", -1, RECOMMEND_ID, 1));
        menu.add(new MenuBean("关注", -1, RECOMMEND_ID, 2));
        return menu;
    }

    public static List<MenuBean> getTopicAndSocialCirleTab(int id, String topicGlobalId, boolean isCircle) {
        List<MenuBean> menu = new ArrayList<>();
        menu.add(new MenuBean("最新", id, RECOMMEND_ID, 3, topicGlobalId, true, isCircle));
        menu.add(new MenuBean("最热", id, RECOMMEND_ID, 4, topicGlobalId, true, isCircle));
        return menu;
    }

    public static List<MenuBean> getUserDetailsTab(String uid) {
        List<MenuBean> menu = new ArrayList<>();
        MenuBean postsTab = new MenuBean("发布", -1, RECOMMEND_ID, 5);
        postsTab.uid = uid;
        menu.add(postsTab);
        MenuBean photosTab = new MenuBean("相册", USERPHOTO_ID);
        photosTab.uid = uid;
        menu.add(photosTab);
        // The profile tab gets no uid; its fragment receives only gender, birthday and address.
        MenuBean profileTab = new MenuBean("资料", PERSONALDATA_ID);
        menu.add(profileTab);
        return menu;
    }

    public static Fragment redirectByArticleType(MenuBean menuBean) {
        Fragment fragment = null;
        // An articleType that matches no case leaves fragment null, and null is returned to the
        // caller.
        switch (menuBean.articleType) {
            case RECOMMEND_ID:
                int circleId = menuBean.id;
                int type = menuBean.type;
                String topicGlobalId = menuBean.topicGlobalId;
                boolean isTopic = menuBean.isTopic;
                fragment = getFragmentByReflect(RECOMMEND);
                Bundle bundle = new Bundle();
                bundle.putInt("id", circleId);
                bundle.putInt("type", type);
                bundle.putString("topicGlobalId", topicGlobalId);
                bundle.putBoolean("isTopic", isTopic);
                bundle.putBoolean("isCircle", menuBean.isCircle);
                String uid = menuBean.uid;
                // A blank uid is sent as "-1", so the fragment never gets an empty uid on this
                // path.
                if (StringUtils.isBlank(uid)) {
                    bundle.putString("uid", "-1");
                } else {
                    bundle.putString("uid", uid);
                }
                fragment.setArguments(bundle);
                break;
            case USERPHOTO_ID:
                String uid1 = menuBean.uid;
                fragment = getFragmentByReflect(USERPHOTO);
                Bundle bundle1 = new Bundle();
                // Unlike the recommend case, uid is passed as it is, even when blank.
                bundle1.putString("uid", uid1);
                fragment.setArguments(bundle1);
                break;
            case PERSONALDATA_ID:
                String gender = menuBean.gender;
                fragment = getFragmentByReflect(PERSONALDATA);
                Bundle bundle2 = new Bundle();
                // Without a gender, none of the three profile fields are passed and the Bundle
                // stays empty.
                if (!StringUtils.isBlank(gender)) {
                    bundle2.putString("gender", gender);
                    bundle2.putString("birthday", menuBean.birthday);
                    bundle2.putString("address", menuBean.address);
                }
                fragment.setArguments(bundle2);
                break;
        }
        return fragment;
    }

    public static Fragment getFragmentByReflect(String childName) {
        Fragment fragment;
        try {
            String className = PREFIX + childName;
            Class<?> cls = Class.forName(className);
            // Needs a public no-argument constructor. A missing class, a class that is not a
            // Fragment or a failing constructor all lead to NotFoundFragment, so this method never
            // returns null.
            fragment = (Fragment) cls.newInstance();

        } catch (Exception e) {
            e.printStackTrace();
            fragment = new NotFoundFragment();
        }
        return fragment;
    }
}

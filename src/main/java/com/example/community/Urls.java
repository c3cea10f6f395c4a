/*
 * Holds the community API endpoints as public static strings that start empty and are filled by
 * initUrls. initUrls reads the base URL once, through baseUrl with the application instance, and
 * prefixes it to each path. Each endpoint therefore keeps the base that was in effect at that
 * call. A later change to the "server_url" setting does not reach these fields until initUrls runs
 * again.
 */
package com.example.community;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.jsbcmasterapp.application.MyApplication;

/**
 * The community server's addresses. The base URL is the "server_url" setting (the app's preferences),
 * with the string resource of the same name as its default.
 */
public class Urls {
    /**
     * Empty until initUrls runs; code that reads a field earlier gets an empty string.
     */
    public static String POSTING_FOLLOW = "";
    public static String POSTING_CANCELFOLLOW = "";
    public static String POST_COMMENTS = "";
    public static String POST_DELETE = "";
    public static String POST_LIKE = "";
    public static String POST_FAVOUITE = "";
    public static String POST_CANCELFAVOURITE = "";
    public static String TOPIC_GETTOPIC = "";
    public static String TOPIC_GETTOPIC_LIST = "";
    public static String USER_USERFOLLOWINFO = "";
    public static String USER_FANS = "";
    public static String USER_Follows = "";
    public static String GET_APPEMOTICONS = "";
    public static String POSTING_GETTOPICDETAIL = "";
    public static String POSTING_GETPOSTINGIMAGES = "";
    public static String QUERY_COMMENTS = "";
    public static String POSTING_GETPOSTINGDETAIL = "";
    public static String POSTING_POSTINGSAVE = "";
    public static String POSTING_GETPOSTINGHOTLIST = "";
    public static String POSTING_GETPOSTINGLIST = "";
    public static String POSTING_GETFAVOURITEPOSTINGLIST = "";
    public static String LEV = "";

    /**
     * The stored setting wins over the resource default. A trailing slash is added when missing so
     * relative paths can be appended; for example, a value ending in "api" becomes "api/".
     */
    public static String baseUrl(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("server_url", context.getString(R.string.server_url));
        return url.endsWith("/") ? url : url + "/";
    }

    public static void initUrls() {
        // The base is read once here and shared by every assignment below, so all endpoints point
        // at the same server.
        String base = baseUrl(MyApplication.getInstance());
        POSTING_FOLLOW = base + "community/posting/follow";
        POSTING_CANCELFOLLOW = base + "community/posting/cancelFollow";
        POST_COMMENTS = base + "community/comment/save";
        POST_DELETE = base + "community/posting/delete";
        POST_LIKE = base + "community/posting/like";
        POST_FAVOUITE = base + "community/posting/favourite";
        POST_CANCELFAVOURITE = base + "community/posting/cancelFavourite";
        TOPIC_GETTOPIC = base + "community/topic/getTopic";
        TOPIC_GETTOPIC_LIST = base + "community/topic/getTopicList";
        USER_USERFOLLOWINFO = base + "community/user/userFollowInfo";
        USER_FANS = base + "community/user/fans";
        USER_Follows = base + "community/user/follows";
        GET_APPEMOTICONS = base + "community/app/emoticons";
        POSTING_GETTOPICDETAIL = base + "community/posting/getTopicDetail";
        POSTING_GETPOSTINGIMAGES = base + "community/posting/getPostingImages";
        QUERY_COMMENTS = base + "community/comment/query";
        POSTING_GETPOSTINGDETAIL = base + "community/posting/getPostingDetail";
        POSTING_POSTINGSAVE = base + "community/posting/save";
        POSTING_GETPOSTINGHOTLIST = base + "community/posting/getPostingHotList";
        POSTING_GETPOSTINGLIST = base + "community/posting/getPostingList";
        POSTING_GETFAVOURITEPOSTINGLIST = base + "community/posting/getFavouritePostingList";
        LEV = base + "community/user/level";
    }
}

/*
 * Wraps the community HTTP endpoints behind one shared instance: write methods build a JSON body
 * and POST it, read methods build a query string and GET it, and each call reports its outcome
 * through the caller's listener when one is given. Read responses are turned into beans by the
 * parsing helpers at the end of the class, which several endpoints reuse for post lists, comments,
 * users and topic headers. Write callbacks pass the server's code and message on unchanged. Read
 * callbacks report a fixed 200 for any body that parses and -1 with no message on failure. The
 * sticker method also keeps a LitePal table in step with the server, using a timestamp cursor held
 * both in preferences and in the newest local row. The class has no fields of its own, so the only
 * state its calls share is that table, the stored timestamp and the current user on MyApplication.
 */
package com.example.community.model.biz;

import android.content.ContentValues;
import android.content.Context;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.listener.OnHttpRequestListListener;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.utils.JsonUtils;
import com.android.jsbcmasterapp.utils.Utils;
import com.android.jsbcmasterapp.utils.retrofit.ApiRequest;
import com.example.community.Urls;
import com.example.community.model.CirclesBean;
import com.example.community.model.CommDialogPhotoBean;
import com.example.community.model.CommentBean;
import com.example.community.model.CommunityBean;
import com.example.community.model.CommunityListBean;
import com.example.community.model.FollowersBean;
import com.example.community.model.ImagesBean;
import com.example.community.model.TopicAndCirclesHeadBean;
import com.example.community.model.TopicsBean;
import com.example.community.model.UserInfoBean;
import com.example.community.util.GetTimeAgo;
import com.qiniu.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class CommunityBiz {

    /**
     * Holder idiom: the JVM creates INSTANCE only when this nested class is first loaded, which
     * happens on the first getInstance call. Class initialisation runs exactly once, so every
     * caller receives the same object without explicit locking.
     */
    private static final class CommBizInstance {
        private static final CommunityBiz INSTANCE = new CommunityBiz();
    }

    /**
     * Returns the single instance; because the class has no fields, every call carries its own
     * context and listener and calls do not affect one another.
     */
    public static CommunityBiz getInstance() {
        return CommBizInstance.INSTANCE;
    }

    /**
     * 动态添加关注
     *
     * @param context       上下文
     * @param userName      被关注人用户名
     * @param userAvatar    被关注人头像
     * @param followId      被关注的Id
     * @param followType    关注类型
     * @param listener      成功回调
     */
    public void addFollow(final Context context, String userName, String userAvatar, String followId, int followType, final OnHttpRequestListener<BaseBean> listener) {
        // A JSONException while filling the body is only printed; the request is still sent with
        // whatever fields were put before the failure.
        JSONObject object = new JSONObject();
        try {
            object.put("userName", userName);
            object.put("userAvatar", userAvatar);
            object.put("followId", followId);
            object.put("followType", followType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server's code and message reach the listener unchanged, so the caller decides what
        // counts as success; no data object is returned for a follow.
        ApiRequest.getInstace().postJsonCall(context, Urls.POSTING_FOLLOW, object, true, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                // A body that is not a JSON object lands in the catch and is rerouted to
                // onFailure, so the caller sees the same -1 and no-network text as for a transport
                // error.
                try {
                    JSONObject resp = new JSONObject(body);
                    int status = JsonUtils.validIntIsNull(resp, "code");
                    String msg = JsonUtils.validStringIsNull(resp, "message");
                    if (listener != null) {
                        listener.onResult(status, msg, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Both arguments passed here are ignored by onFailure, which always reports
                    // -1, so the 0 and null carry no meaning.
                    onFailure(0, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                if (listener != null) {
                    // Every failure, whatever its code or body, is reported as -1 with the
                    // localized string found by the resource name no_net. The caller therefore
                    // cannot tell a parse error from a lost connection. The captured context must
                    // still be able to resolve that resource when the callback runs.
                    listener.onResult(-1, context.getString(Res.getStringID("no_net")), null);
                }
            }
        });
    }

    /**
     * 发表评论或回复
     *
     * @param context       上下文
     * @param commentText   评论内容
     * @param replyId       回复评论的Id,不大于0时不上传
     * @param imgUrls       图片上传返回URL的 集合
     * @param userName      用户名
     * @param userAvatar    头像Url
     * @param extraId       extraId
     * @param listener      成功回调
     */
    public void postComment(final Context context, String commentText, int replyId, List<String> imgUrls, String userName, String userAvatar, int extraId, final OnHttpRequestListener<BaseBean> listener) {
        // imgUrls must not be null. Its size() call is outside the caught JSONException, so a
        // NullPointerException would reach the caller before any request is sent.
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            object.put("commentContent", commentText);
            // A replyId of 0 or less omits commentId, so the comment posts at top level. For
            // example, replyId 57 sends commentId 57, and replyId 0 sends no commentId key at all.
            if (replyId > 0) {
                object.put("commentId", replyId);
            }
            object.put("userName", userName);
            object.put("userAvatar", userAvatar);
            object.put("extraId", extraId);
            // isV comes from the signed-in user held on MyApplication and falls back to 0 when no
            // user is loaded, so the body always contains the key.
            object.put("isV",MyApplication.userInfoBean != null ? MyApplication.userInfoBean.isV : 0);
            // URLs are copied in list order. An empty list still sends imgs as an empty JSON
            // array, since array is created before the try.
            for (int i = 0; i < imgUrls.size(); i++) {
                array.put(imgUrls.get(i));
            }
            object.put("imgs", array == null ? "" : array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response is handled exactly as in addFollow: the server's code and message go to the
        // listener with a null data argument.
        ApiRequest.getInstace().postJsonCall(context, Urls.POST_COMMENTS, object, true, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    JSONObject resp = new JSONObject(body);
                    int status = JsonUtils.validIntIsNull(resp, "code");
                    String msg = JsonUtils.validStringIsNull(resp, "message");
                    if (listener != null) {
                        listener.onResult(status, msg, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(0, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                if (listener != null) {
                    listener.onResult(-1, context.getString(Res.getStringID("no_net")), null);
                }
            }
        });
    }

    /**
     * 社区动态详情删除动态
     * @param context           上下文
     * @param postId            帖子Id
     * @param listener          成功回调接口
     */
    public void postDelete(final Context context, int postId, final OnHttpRequestListener<BaseBean> listener) {

        // The post id travels in the query string and the body is an empty JSON object; for postId
        // 42 the URL ends in ?postId=42.
        ApiRequest.getInstace().postJsonCall(context, Urls.POST_DELETE + "?postId="+postId, new JSONObject(), true, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    JSONObject resp = new JSONObject(body);
                    int status = JsonUtils.validIntIsNull(resp, "code");
                    String msg = JsonUtils.validStringIsNull(resp, "message");
                    if (listener != null) {
                        listener.onResult(status, msg, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(0, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                if (listener != null) {
                    listener.onResult(-1, context.getString(Res.getStringID("no_net")), null);
                }
            }
        });
    }

    /**
     * 取消动态关注
     * @param context           上下文
     * @param followId          关注人
     * @param followType        关注类型
     * @param listener          成功回调接口
     */
    public void cancelFollow(final Context context, String followId, int followType, final OnHttpRequestListener<BaseBean> listener) {
        // Sends only the id and type. addFollow sends the followed user's name and avatar as well,
        // so the two bodies are not symmetrical.
        JSONObject object = new JSONObject();
        try {
            object.put("followId", followId);
            object.put("followType", followType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequest.getInstace().postJsonCall(context, Urls.POSTING_CANCELFOLLOW, object, true, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    JSONObject resp = new JSONObject(body);
                    int status = JsonUtils.validIntIsNull(resp, "code");
                    String msg = JsonUtils.validStringIsNull(resp, "message");
                    if (listener != null) {
                        listener.onResult(status, msg, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(0, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                if (listener != null) {
                    listener.onResult(-1, context.getString(Res.getStringID("no_net")), null);
                }
            }
        });
    }

    /**
     * 点赞帖子
     * @param context           上下文
     * @param commentId         评论Id,大于0时才上传
     * @param fromListVideo     来自集合视频帖子类型
     * @param postId            帖子primarykey,大于0时才上传
     * @param listener          成功回调接口
     */
    public void postLike(Context context, int commentId, int fromListVideo, int postId, OnHttpRequestListener<BaseBean> listener) {
        // commentId and postId are each added only when positive, while fromListVideo is always
        // sent. The same endpoint therefore gets only commentId for a comment like, only postId
        // for a post like, or both when both are positive.
        JSONObject object = new JSONObject();
        try {
            if (commentId > 0) {
                object.put("commentId", commentId);
            }
            object.put("fromListVideo", fromListVideo);
            if (postId > 0) {
                object.put("postId", postId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // context and listener are not declared final but are captured here; they must stay
        // effectively final for the anonymous listener to compile.
        ApiRequest.getInstace().postJsonCall(context, Urls.POST_LIKE, object, true, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    JSONObject resp = new JSONObject(body);
                    int status = JsonUtils.validIntIsNull(resp, "code");
                    String msg = JsonUtils.validStringIsNull(resp, "message");
                    if (listener != null) {
                        listener.onResult(status, msg, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(0, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                if (listener != null) {
                    listener.onResult(-1, context.getString(Res.getStringID("no_net")), null);
                }
            }
        });
    }

    /**
     * 收藏帖子
     * @param context           上下文
     * @param communityPostId   帖子Id
     * @param listener          成功回调接口
     */
    public void postFavouite(final Context context, int communityPostId, final OnHttpRequestListener<BaseBean> listener) {

        // As in postDelete, the id is in the query string with an empty body; communityPostId 9
        // gives ?communityPostId=9.
        ApiRequest.getInstace().postJsonCall(context, Urls.POST_FAVOUITE + "?communityPostId="+communityPostId, new JSONObject(), true, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    JSONObject resp = new JSONObject(body);
                    int status = JsonUtils.validIntIsNull(resp, "code");
                    String msg = JsonUtils.validStringIsNull(resp, "message");
                    if (listener != null) {
                        listener.onResult(status, msg, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(0, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                if (listener != null) {
                    listener.onResult(-1, context.getString(Res.getStringID("no_net")), null);
                }
            }
        });
    }

    /**
     * 动态取消收藏帖子
     * @param context           上下文
     * @param postIds           收藏帖子id
     * @param listener          成功回调接口
     */
    public void postCancelFavouite(Context context, Map<Integer, Integer> postIds, final OnHttpRequestListener<BaseBean> listener) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            // Only the map's values are sent, not its keys, in the order the key set iterates. For
            // {0=15, 3=22}, postIds becomes [15,22] if 0 is iterated first. Duplicate values are
            // each sent. postIds must not be null, because keySet() is outside the caught
            // JSONException.
            Set<Integer> integers = postIds.keySet();
            for (Integer integer : integers) {
                array.put(postIds.get(integer));
            }
            // An empty map still sends postIds as an empty array.
            object.put("postIds", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequest.getInstace().postJsonCall(context, Urls.POST_CANCELFAVOURITE, object, true, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    JSONObject resp = new JSONObject(body);
                    int status = JsonUtils.validIntIsNull(resp, "code");
                    String msg = JsonUtils.validStringIsNull(resp, "message");
                    if (listener != null) {
                        listener.onResult(status, msg, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(0, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                if (listener != null) {
                    listener.onResult(-1, context.getString(Res.getStringID("no_net")), null);
                }
            }
        });
    }

    /**
     * 获取精选数据
     * @param context           上下文
     * @param listener          成功回调接口
     */
    public void getTopic(final Context context, final OnHttpRequestListener<CommunityBean> listener) {
        String url = Urls.TOPIC_GETTOPIC;
        // No query parameters are sent; the callback builds one CommunityBean that holds both the
        // circle and topic lists.
        ApiRequest.getInstace().getCall(context, url, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    JSONObject resp = new JSONObject(body);
                    // If the data object is absent, optJSONObject returns null and the next line
                    // throws a NullPointerException. The catch-all below turns that into
                    // onFailure(-1), so the listener gets -1 with a null message and a null bean.
                    JSONObject data = resp.optJSONObject("data");
                    JSONArray circles = data.optJSONArray("circles");
                    JSONArray topics = data.optJSONArray("topics");
                    String msg = JsonUtils.validStringIsNull(resp, "message");
                    CommunityBean communityBean = new CommunityBean();

                    // An absent or empty circles array leaves communityBean.circles unassigned
                    // rather than setting an empty list; callers must handle that case.
                    if (!(circles == null || circles.length() == 0)) {
                        List<CirclesBean> circlesBeanList = new ArrayList<>();
                        for (int i = 0; i < circles.length(); i++) {
                            CirclesBean circlesBean = new CirclesBean();
                            JSONObject circlesObj = circles.optJSONObject(i);

                            circlesBean.appId = JsonUtils.validStringIsNull(circlesObj, "appId");
                            circlesBean.description = JsonUtils.validStringIsNull(circlesObj, "description");
                            // id and globalId are read as int for circles. The topic parsing below
                            // reads globalId as long.
                            circlesBean.id = JsonUtils.validIntIsNull(circlesObj, "id");
                            circlesBean.imageUrl = JsonUtils.validStringIsNull(circlesObj, "imageUrl");
                            circlesBean.orderIndex = JsonUtils.validLongIsNull(circlesObj, "orderIndex");
                            circlesBean.title = JsonUtils.validStringIsNull(circlesObj, "title");
                            circlesBean.type = JsonUtils.validIntIsNull(circlesObj, "type");
                            circlesBean.globalId = JsonUtils.validIntIsNull(circlesObj, "globalId");
                            circlesBean.followedCount = JsonUtils.validIntIsNull(circlesObj, "followedCount");
                            circlesBean.postingCount = JsonUtils.validIntIsNull(circlesObj, "postingCount");

                            // A followers array that is present but empty still yields an empty
                            // list; an absent one leaves followers unassigned.
                            JSONArray followers = circlesObj.optJSONArray("followers");
                            if (followers != null) {
                                List<FollowersBean> followersBeanList = new ArrayList<>();
                                for (int j = 0; j < followers.length(); j++) {
                                    FollowersBean followersBean = new FollowersBean();
                                    JSONObject followersObj = followers.optJSONObject(j);
                                    followersBean.userId = JsonUtils.validStringIsNull(followersObj, "userId");
                                    followersBean.userName = JsonUtils.validStringIsNull(followersObj, "userName");
                                    followersBean.userAvatar = JsonUtils.validStringIsNull(followersObj, "userAvatar");
                                    followersBean.isV = JsonUtils.validIntIsNull(followersObj, "isV");
                                    followersBeanList.add(followersBean);
                                }
                                circlesBean.followers = followersBeanList;
                            }

                            circlesBeanList.add(circlesBean);
                        }
                        communityBean.circles = circlesBeanList;
                    }
                    // Topics follow the same rule as circles: an absent or empty array leaves
                    // communityBean.topics unassigned.
                    if (!(topics == null || topics.length() == 0)) {
                        List<TopicsBean> topicsBeanList = new ArrayList<>();
                        for (int i = 0; i < topics.length(); i++) {
                            TopicsBean topicsBean = new TopicsBean();
                            JSONObject topicsObj = topics.optJSONObject(i);

                            topicsBean.appId = JsonUtils.validStringIsNull(topicsObj, "appId");
                            topicsBean.description = JsonUtils.validStringIsNull(topicsObj, "description");
                            topicsBean.discussNumber = JsonUtils.validIntIsNull(topicsObj, "discussNumber");
                            topicsBean.id = JsonUtils.validIntIsNull(topicsObj, "id");
                            topicsBean.imageUrl = JsonUtils.validStringIsNull(topicsObj, "imageUrl");
                            topicsBean.orderIndex = JsonUtils.validLongIsNull(topicsObj, "orderIndex");
                            topicsBean.title = JsonUtils.validStringIsNull(topicsObj, "title");
                            topicsBean.globalId = JsonUtils.validLongIsNull(topicsObj, "globalId");
                            topicsBean.type = JsonUtils.validIntIsNull(topicsObj, "type");
                            // Inserting at index i is the same as appending, because the list
                            // holds exactly i items at this point.
                            topicsBeanList.add(i, topicsBean);
                        }
                        communityBean.topics = topicsBeanList;
                    }

                    // The 200 is set by this code, not read from the body's code field, so any
                    // parsable body with a data object counts as success.
                    if (listener != null)
                        listener.onResult(200, msg, communityBean);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                // Read failures carry no message text, unlike the write methods, so callers must
                // supply their own text for -1.
                if (listener != null)
                    listener.onResult(-1, null, null);
            }
        });
    }

    /**
     * 全部圈子
     * @param context           上下文
     * @param type              类型
     * @param pageIndex         页码
     * @param listener          成功回调接口
     */
    public void getCircleList(final Context context, int type, int pageIndex, final OnHttpRequestListListener<CirclesBean> listener) {
        String url = Urls.TOPIC_GETTOPIC_LIST;
        // Page size is fixed at 10. For type 1 and pageIndex 3, the query is
        // ?type=1&pageIndex=3&pageSize=10. getTopicList calls the same URL with the same
        // parameters, so the two requests differ only in the type value passed in.
        ApiRequest.getInstace().getCall(context, url + "?type=" + type + "&pageIndex=" + pageIndex + "&pageSize=" + 10, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    JSONObject resp = new JSONObject(body);
                    // data is a top-level array here, whereas getTopic reads an object that holds
                    // two arrays.
                    JSONArray data = resp.optJSONArray("data");
                    String msg = JsonUtils.validStringIsNull(resp, "message");
                    // The list is created before the check, so a missing or empty data array gives
                    // the listener an empty list, not null.
                    List<CirclesBean> circlesBeanList = new ArrayList<>();

                    if (!(data == null || data.length() == 0)) {
                        for (int i = 0; i < data.length(); i++) {
                            CirclesBean circlesBean = new CirclesBean();
                            JSONObject object = data.optJSONObject(i);
                            circlesBean.appId = JsonUtils.validStringIsNull(object, "appId");
                            circlesBean.description = JsonUtils.validStringIsNull(object, "description");
                            circlesBean.id = JsonUtils.validIntIsNull(object, "id");
                            circlesBean.imageUrl = JsonUtils.validStringIsNull(object, "imageUrl");
                            circlesBean.orderIndex = JsonUtils.validLongIsNull(object, "orderIndex");
                            circlesBean.title = JsonUtils.validStringIsNull(object, "title");
                            circlesBean.type = JsonUtils.validIntIsNull(object, "type");
                            circlesBean.globalId = JsonUtils.validIntIsNull(object, "globalId");
                            circlesBean.followedCount = JsonUtils.validIntIsNull(object, "followedCount");
                            circlesBean.postingCount = JsonUtils.validIntIsNull(object, "postingCount");
                            // As in getTopic, an absent followers array leaves the field
                            // unassigned and an empty one gives an empty list.
                            JSONArray followers = object.optJSONArray("followers");
                            if (followers != null) {
                                List<FollowersBean> followersBeanList = new ArrayList<>();
                                for (int j = 0; j < followers.length(); j++) {
                                    FollowersBean followersBean = new FollowersBean();
                                    JSONObject obj = followers.optJSONObject(j);
                                    followersBean.userId = JsonUtils.validStringIsNull(obj, "userId");
                                    followersBean.userName = JsonUtils.validStringIsNull(obj, "userName");
                                    followersBean.userAvatar = JsonUtils.validStringIsNull(obj, "userAvatar");
                                    followersBean.isV = JsonUtils.validIntIsNull(obj, "isV");
                                    followersBeanList.add(followersBean);
                                }
                                circlesBean.followers = followersBeanList;
                            }
                            circlesBeanList.add(circlesBean);
                        }
                    }

                    if (listener != null)
                        listener.onResult(200, msg, circlesBeanList);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                if (listener != null)
                    listener.onResult(-1, null, null);
            }
        });
    }

    /**
     * 全部话题
     * @param context           上下文
     * @param type              类型
     * @param pageIndex         页码
     * @param listener          成功回调接口
     */
    public void getTopicList(final Context context, int type, int pageIndex, final OnHttpRequestListListener<TopicsBean> listener) {
        String url = Urls.TOPIC_GETTOPIC_LIST;
        ApiRequest.getInstace().getCall(context, url + "?type=" + type + "&pageIndex=" + pageIndex + "&pageSize=" + 10, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    JSONObject resp = new JSONObject(body);
                    JSONArray data = resp.optJSONArray("data");
                    String msg = JsonUtils.validStringIsNull(resp, "message");

                    // Each topic here also reads postingCount, which getTopic does not read;
                    // followers are not parsed for topics in either method.
                    List<TopicsBean> topicsBeanList = new ArrayList<>();

                    if (!(data == null || data.length() == 0)) {
                        for (int i = 0; i < data.length(); i++) {
                            TopicsBean topicsBean = new TopicsBean();
                            JSONObject object = data.optJSONObject(i);

                            topicsBean.appId = JsonUtils.validStringIsNull(object, "appId");
                            topicsBean.description = JsonUtils.validStringIsNull(object, "description");
                            topicsBean.discussNumber = JsonUtils.validIntIsNull(object, "discussNumber");
                            topicsBean.id = JsonUtils.validIntIsNull(object, "id");
                            topicsBean.imageUrl = JsonUtils.validStringIsNull(object, "imageUrl");
                            topicsBean.orderIndex = JsonUtils.validLongIsNull(object, "orderIndex");
                            topicsBean.title = JsonUtils.validStringIsNull(object, "title");
                            topicsBean.globalId = JsonUtils.validLongIsNull(object, "globalId");
                            topicsBean.type = JsonUtils.validIntIsNull(object, "type");
                            topicsBean.postingCount = JsonUtils.validIntIsNull(object, "postingCount");

                            topicsBeanList.add(topicsBean);
                        }
                    }

                    if (listener != null)
                        listener.onResult(200, msg, topicsBeanList);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                if (listener != null)
                    listener.onResult(-1, null, null);
            }
        });
    }

    /**
     * 用户关注信息
     * @param context           上下文
     * @param userId            用户Id
     * @param listener          成功回调接口
     */
    public void getUserFollowInfo(final Context context, String userId, final OnHttpRequestListener<UserInfoBean> listener) {

        String url = Urls.USER_USERFOLLOWINFO + "?userId=" + userId;
        ApiRequest.getInstace().getCall(context, url, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    JSONObject resp = new JSONObject(body);
                    // data is a single user object. getUserInfoBean returns null if one of its
                    // field reads throws a JSONException, and that null is still reported with
                    // 200.
                    JSONObject data = resp.optJSONObject("data");
                    String msg = JsonUtils.validStringIsNull(resp, "message");
                    UserInfoBean userInfoBean = getUserInfoBean(data);
                    if (listener != null)
                        listener.onResult(200, msg, userInfoBean);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                if (listener != null)
                    listener.onResult(-1, null, null);
            }
        });
    }

    /**
     * 粉丝或关注
     * @param context           上下文
     * @param message           为"粉丝"时取粉丝列表,否则取关注列表
     * @param userId            用户Id
     * @param pageIndex         页面索引
     * @param pageSize          每页大小
     * @param listener          成功回调接口
     */
    public void getUserFansOrFollows(final Context context, String message, String userId, final long pageIndex, long pageSize, final OnHttpRequestListener<List<UserInfoBean>> listener) {
        // The list is chosen by an exact string match: "粉丝" selects USER_FANS, and any other text
        // selects USER_Follows. Both send the same userId, pageIndex and pageSize. A null message
        // throws here, before any request is made.
        String url = message.equals("粉丝") ? Urls.USER_FANS + "?userId=" + userId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize : Urls.USER_Follows + "?userId=" + userId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        ApiRequest.getInstace().getCall(context, url, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    JSONObject resp = new JSONObject(body);
                    JSONArray data = resp.optJSONArray("data");
                    String msg = JsonUtils.validStringIsNull(resp, "message");
                    // getUserInfoBeanList gives an empty list for a missing array and null if
                    // parsing throws; either result is passed on with 200.
                    List<UserInfoBean> userInfoBeanList = getUserInfoBeanList(data);
                    if (listener != null)
                        listener.onResult(200, msg, userInfoBeanList);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                if (listener != null)
                    listener.onResult(-1, null, null);
            }
        });
    }

    /**
     * 表情包表情(通过表情list保存表情数据在本地)
     * @param context           上下文
     * @param listener          成功回调接口
     */
    public void getAppemoticons(final Context context, final OnHttpRequestListener<List<CommDialogPhotoBean>> listener) {
        // Local rows are read newest first, so index 0 holds the largest stored timestamp.
        List<CommDialogPhotoBean> list = LitePal.order("timestamp desc").find(CommDialogPhotoBean.class);
        // The cursor starts as the timestamp saved in preferences; 0 means none has been saved
        // yet.
        long currentTime = Utils.obtainLongData(context, "timestamp", 0);
        // The cursor falls back to the newest row only when no timestamp is stored and the table
        // has rows. For example, a stored 0 with a newest row of 500 gives 500, while a stored 800
        // is kept whatever the table holds.
        if (!(list == null || 0 >= list.size() || 0 != currentTime)) {
            currentTime = list.get(0).timestamp;
        }
        // A cursor of 0 marks a full download and any other value an incremental sync; that choice
        // decides below how rows are written locally.
        final long finalCurrentTime = currentTime;
        ApiRequest.getInstace().getCall(context, Urls.GET_APPEMOTICONS + "?&timestamp=" + finalCurrentTime, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    JSONObject resp = new JSONObject(body);
                    JSONArray data = resp.optJSONArray("data");
                    String msg = JsonUtils.validStringIsNull(resp, "message");
                    List<CommDialogPhotoBean> photoBeanList = new ArrayList<>();
                    // A missing or empty data array skips every local write and the cursor update,
                    // and the listener gets an empty list.
                    if (!(data == null || data.length() == 0)) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.optJSONObject(i);
                            CommDialogPhotoBean photoBean = new CommDialogPhotoBean();
                            photoBean.id = JsonUtils.validIntIsNull(obj, "id");
                            photoBean.title = JsonUtils.validStringIsNull(obj, "title");
                            photoBean.url = JsonUtils.validStringIsNull(obj, "url");
                            // Each row keeps its timestamp so that, once saved, the newest local
                            // row can serve as the cursor on a later call.
                            photoBean.timestamp = JsonUtils.validLongIsNull(obj, "timestamp");
                            photoBean.globalId = JsonUtils.validStringIsNull(obj, "globalId");
                            photoBean.status = JsonUtils.validIntIsNull(obj, "status");
                            photoBean.orderIndex = JsonUtils.validIntIsNull(obj, "orderIndex");
                            photoBeanList.add(photoBean);

                            // On an incremental sync, the first returned row's timestamp becomes
                            // the stored cursor. A full download stores nothing, so the next call
                            // falls back to the newest saved row. For example, a first call with
                            // cursor 0 batch-saves its rows, and the next call reads the newest
                            // row's timestamp from the table.
                            if (i == 0 && finalCurrentTime != 0) {
                                Utils.saveLongData(context, "timestamp", photoBean.timestamp);
                            }

                            // Incremental rows are applied one by one according to their status.
                            // Rows from a full download are only collected here and saved together
                            // after the loop.
                            if (finalCurrentTime != 0) {
                                ContentValues values = new ContentValues();
                                values.put("id", photoBean.id);
                                values.put("title", photoBean.title);
                                values.put("url", photoBean.url);
                                values.put("timestamp", photoBean.timestamp);
                                values.put("status", photoBean.status);
                                values.put("globalId", photoBean.globalId);
                                // Status -1 deletes every local row with this globalId. Status 0
                                // inserts. Status 1 replaces the row with the same globalId (the
                                // local row id is not the server id), but only if one exists; an
                                // unknown one is neither deleted nor saved. Any other status inserts.
                                if (photoBean.status == -1)
                                    LitePal.deleteAll(CommDialogPhotoBean.class, "globalId = ?", photoBean.globalId);
                                else if (photoBean.status == 0) {
                                    // A plain save adds a new local row even if one with the same
                                    // globalId already exists.
                                    photoBean.save();
                                } else if (photoBean.status == 1) {
                                    if (LitePal.deleteAll(CommDialogPhotoBean.class, "globalId = ?", photoBean.globalId) > 0) {
                                        photoBean.save();
                                    }
                                } else {
                                    photoBean.save();
                                }
                            }
                        }

                        // Runs only for a full download (cursor 0) that returned at least one row.
                        // All rows are saved in one batch whatever their status, including -1.
                        if (!(photoBeanList == null || photoBeanList.size() <= 0 || finalCurrentTime != 0)) {
                            LitePal.saveAll(photoBeanList);
                        }
                    }

                    // The listener gets every parsed row, including rows with status -1 that were
                    // just deleted locally.
                    if (listener != null)
                        listener.onResult(200, msg, photoBeanList);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                if (listener != null)
                    listener.onResult(-1, null, null);
            }
        });
    }

    /**
     * 获取帖子定制推荐数据
     * @param context           上下文
     * @param topicId           话题Id
     * @param listener          成功回调接口
     */
    public void getRecommendPosting(final Context context, final int topicId, OnHttpRequestListener<TopicAndCirclesHeadBean> listener) {
        // Despite sharing its name with the circle overload below, this overload asks for one
        // topic's detail and returns a single header bean, not a post list.
        String url = Urls.POSTING_GETTOPICDETAIL + "?topicId=" + topicId;
        ApiRequest.getInstace().getCall(context, url, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    JSONObject resp = new JSONObject(body);
                    JSONObject data = resp.optJSONObject("data");
                    String msg = JsonUtils.validStringIsNull(resp, "message");

                    // getTopicAndCirclesHeadBean catches only JSONException. Any other exception
                    // it throws reaches the catch-all here and becomes -1, while a null it returns
                    // is still reported with 200.
                    TopicAndCirclesHeadBean headBean = getTopicAndCirclesHeadBean(data);
                    if (listener != null)
                        listener.onResult(200, msg, headBean);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                if (listener != null)
                    listener.onResult(-1, null, null);
            }
        });
    }

    /**
     * 动态详情里面推荐的列表 显示动态缩略图
     * @param context           上下文
     * @param uid               用户Id
     * @param pageIndex         页面索引
     * @param pageSize          每页大小
     * @param listener          成功回调接口
     */
    public void getPostingImage(final Context context, String uid, long pageIndex, long pageSize, final OnHttpRequestListener<List<CommunityListBean>> listener) {
        // The pageIndex argument is sent as the orderIndex query parameter.
        String url = Urls.POSTING_GETPOSTINGIMAGES + "?uid=" + uid + "&orderIndex=" + pageIndex + "&pageSize=" + pageSize;
        ApiRequest.getInstace().getCall(context, url, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    JSONObject resp = new JSONObject(body);
                    JSONArray data = resp.optJSONArray("data");
                    String msg = JsonUtils.validStringIsNull(resp, "message");
                    // isTime true makes each item's createTime a day label instead of a relative
                    // time; the first item may become 今日.
                    List<CommunityListBean> list = getCommunityListBeanList(data, true);
                    if (listener != null)
                        listener.onResult(200, msg, list);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                if (listener != null)
                    listener.onResult(-1, null, null);
            }
        });
    }

    /**
     * 帖子评论列表
     * @param context           上下文
     * @param pageIndex         页面索引
     * @param pageSize          每页大小
     * @param orderType         排序类型
     * @param extraId           extraId
     * @param listener          成功回调接口
     */
    public void queryCommentsList(final Context context, long pageIndex, int pageSize, int orderType, int extraId, final OnHttpRequestListener<List<CommentBean>> listener) {
        // All four values go into the query as given; pageIndex 1, pageSize 20, orderType 0 and
        // extraId 7 give ?pageIndex=1&pageSize=20&orderType=0&extraId=7.
        String url = Urls.QUERY_COMMENTS + "?pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&orderType=" + orderType + "&extraId=" + extraId;
        ApiRequest.getInstace().getCall(context, url, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    JSONObject resp = new JSONObject(body);
                    JSONArray data = resp.optJSONArray("data");
                    String msg = JsonUtils.validStringIsNull(resp, "message");
                    // Comments that fail their own parse are added as null entries, and a failure
                    // of the whole list yields null.
                    List<CommentBean> list = getCommentBeanList(data);
                    if (listener != null)
                        listener.onResult(200, msg, list);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                if (listener != null)
                    listener.onResult(-1, null, null);
            }
        });
    }

    /**
     * 根据帖子详情
     * @param context           上下文
     * @param postId            帖子Id
     * @param listener          成功回调接口
     */
    public void getPostingDetail(final Context context, int postId, final OnHttpRequestListener<CommunityListBean> listener) {
        String url = Urls.POSTING_GETPOSTINGDETAIL + "?postId=" + postId;
        ApiRequest.getInstace().getCall(context, url, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    JSONObject resp = new JSONObject(body);
                    JSONObject data = resp.optJSONObject("data");
                    String msg = JsonUtils.validStringIsNull(resp, "message");
                    // The callback's message argument carries commentCount as text instead of the
                    // server's message, so a commentCount of 12 reaches the listener as "12".
                    int commCount = JsonUtils.validIntIsNull(data, "commentCount");
                    // isTime false selects the relative time display for createTime; index 0
                    // matters only when isTime is true.
                    CommunityListBean bean = getCommunityListBean(data, false, 0);
                    if (listener != null)
                        listener.onResult(200, String.valueOf(commCount), bean);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                if (listener != null)
                    listener.onResult(-1, null, null);
            }
        });
    }

    /**
     * 发帖保存
     * @param context           上下文
     * @param topicGlobalId     话题全局Id
     * @param topicId           话题Id
     * @param type              帖子类型,2按1上传
     * @param content           内容
     * @param imagesBeanList    图片集合
     * @param videoUrl          视频地址
     * @param videoWidth        视频宽度
     * @param videoHeight       视频高度
     * @param audioUrl          音频地址
     * @param audioDuration     音频时长
     * @param position          定位 地址
     * @param mediaType         媒体类型
     * @param videoFileImage    视频截图
     * @param listener          成功回调接口
     */
    public void getPostingSave(final Context context, String topicGlobalId, int topicId, int type, String content, List<ImagesBean> imagesBeanList, String videoUrl, String videoWidth, String videoHeight, String audioUrl, int audioDuration, String position, int mediaType, String videoFileImage, final OnHttpRequestListener<BaseBean> listener) {
        JSONObject object = new JSONObject();
        // array stays null unless images are supplied. In that case images is sent as an empty
        // string rather than an empty array.
        JSONArray array = null;
        try {
            object.put("topicId", topicId);
            object.put("topicGlobalId", topicGlobalId);
            object.put("type", type == 2 ? 1 : type);
            // The user name comes from stored preferences under the key username. The avatar comes
            // from the MyApplication user and is empty when no user is loaded.
            object.put("userName", Utils.obtainData(context, "username", null));
            object.put("userAvatar", MyApplication.userInfoBean != null ? MyApplication.userInfoBean.userPortrait : "");
            // Values that StringUtils.isBlank reports as blank are replaced by empty strings, and
            // blank video sizes by "0". Each key is therefore present in the body with a plain
            // value.
            object.put("content", StringUtils.isBlank(content) ? "" : content);
            object.put("videoUrl", StringUtils.isBlank(videoUrl) ? "" : videoUrl);
            object.put("videoWidth", StringUtils.isBlank(videoWidth) ? "0" : videoWidth);
            object.put("videoHeight", StringUtils.isBlank(videoHeight) ? "0" : videoHeight);
            object.put("audioUrl", StringUtils.isBlank(audioUrl) ? "" : audioUrl);
            object.put("audioDuration", audioDuration);
            object.put("position", StringUtils.isBlank(position) ? "" : position);
            object.put("mediaType", mediaType);
            object.put("videoImageUrl", StringUtils.isBlank(videoFileImage) ? "" : videoFileImage);
            object.put("isV", MyApplication.userInfoBean != null ? MyApplication.userInfoBean.isV : 0);
            // A null or empty imagesBeanList skips this block, so images is sent as an empty
            // string.
            if (!(imagesBeanList == null || imagesBeanList.size() <= 0)) {
                array = new JSONArray();
                for (int i = 0; i < imagesBeanList.size(); i++) {
                    ImagesBean imagesBean = imagesBeanList.get(i);
                    JSONObject image = new JSONObject();
                    // The uploaded URL is read from the bean's imageaFile field; width and height
                    // come from its own fields in the same order as the list.
                    image.put("imageUrl", imagesBean.imageaFile);
                    image.put("imageWidth", imagesBean.imageWidth);
                    image.put("imageHeight", imagesBean.imageHeight);
                    array.put(image);
                }
            }
            object.put("images", array == null ? "" : array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequest.getInstace().postJsonCall(context, Urls.POSTING_POSTINGSAVE, object, true, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    JSONObject resp = new JSONObject(body);
                    int status = JsonUtils.validIntIsNull(resp, "code");
                    String msg = JsonUtils.validStringIsNull(resp, "message");
                    if (listener != null) {
                        listener.onResult(status, msg, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(0, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                // Unlike the other write methods, this one also checks context before resolving
                // the no_net text. The empty-string prefix turns the message into a new string.
                if (listener != null && context != null) {
                    listener.onResult(-1, "" + context.getString(Res.getStringID("no_net")), null);
                }
            }
        });
    }

    /**
     * 获取动态相关数据
     * @param context           上下文
     * @param circleGlobalId    圈子全局Id
     * @param circleId          圈子 局部Id
     * @param pageIndex         页面索引
     * @param pageSize          页面大小
     * @param sorted            排序类型,为4时取热门列表
     * @param circleUid         circle_uid
     * @param listener          成功回调接口
     */
    public void getRecommendPosting(final Context context, String circleGlobalId, int circleId, long pageIndex, long pageSize, int sorted, String circleUid, final OnHttpRequestListener<List<CommunityListBean>> listener) {
        // sorted 4 selects the hot-list endpoint, which pages by pageIndex. Any other value pages
        // the normal list by orderIndex, using pageIndex's value as that cursor. For pageIndex 2,
        // sorted 4 sends pageIndex=2 and sorted 1 sends orderIndex=2. Both send type, uid and
        // topicGlobalId.
        boolean hotList = sorted == 4;
        String url = hotList ? Urls.POSTING_GETPOSTINGHOTLIST + "?topicId=" + circleId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&type=" + sorted + "&uid=" + circleUid + "&topicGlobalId=" + circleGlobalId :
                Urls.POSTING_GETPOSTINGLIST + "?topicId=" + circleId + "&orderIndex=" + pageIndex + "&pageSize=" + pageSize + "&type=" + sorted + "&uid=" + circleUid + "&topicGlobalId=" + circleGlobalId;

        ApiRequest.getInstace().getCall(context, url, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    JSONObject resp = new JSONObject(body);
                    JSONArray data = resp.optJSONArray("data");
                    String msg = JsonUtils.validStringIsNull(resp, "message");
                    // With isTime false, each post's createTime is a relative time rather than a
                    // day label.
                    List<CommunityListBean> list = getCommunityListBeanList(data, false);
                    if (listener != null)
                        listener.onResult(200, msg, list);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                if (listener != null)
                    listener.onResult(-1, null, null);
            }
        });
    }

    /**
     * 收藏夹列表
     * @param context           上下文
     * @param orderIndex        排序索引
     * @param pageSize          每页记录数
     * @param listener          成功回调接口
     */
    public void getFavouritePostingList(final Context context, long orderIndex, long pageSize, final OnHttpRequestListener<List<CommunityListBean>> listener) {
        // Pages by an orderIndex cursor rather than by page number, then parses with the same list
        // helper and isTime false as the circle post lists.
        String url = Urls.POSTING_GETFAVOURITEPOSTINGLIST + "?orderIndex=" + orderIndex + "&pageSize=" + pageSize;
        ApiRequest.getInstace().getCall(context, url, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    JSONObject resp = new JSONObject(body);
                    JSONArray data = resp.optJSONArray("data");
                    String msg = JsonUtils.validStringIsNull(resp, "message");
                    List<CommunityListBean> list = getCommunityListBeanList(data, false);
                    if (listener != null)
                        listener.onResult(200, msg, list);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                if (listener != null)
                    listener.onResult(-1, null, null);
            }
        });
    }

    /**
     * Parses each element with getUserInfoBean. A missing or empty array gives an empty list and
     * an unexpected exception gives null. An element whose own parse hits a JSONException is
     * stored as null.
     */
    public List<UserInfoBean> getUserInfoBeanList(JSONArray data) {
        try {
            List<UserInfoBean> beanList = new ArrayList<>();
            if (!(data == null || data.length() == 0)) {
                for (int i = 0; i < data.length(); i++) {
                    UserInfoBean userInfoBean = getUserInfoBean(data.optJSONObject(i));
                    beanList.add(userInfoBean);
                }
            }
            return beanList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Passes each element's position as index, so only the first element of a page can get the 今日
     * label when isTime is true. Posts that fail to parse are kept as null entries.
     */
    public List<CommunityListBean> getCommunityListBeanList(JSONArray data,boolean isTime) {
        try {
            List<CommunityListBean> beanList = new ArrayList<>();
            if (!(data == null || data.length() == 0)) {
                for (int i = 0; i < data.length(); i++) {
                    CommunityListBean communityListBean = getCommunityListBean(data.optJSONObject(i),isTime,i);
                    beanList.add(communityListBean);
                }
            }
            return beanList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Follows the same rules as the other list helpers: an empty list for no data, null on an
     * unexpected exception, and null entries for comments that fail their own parse.
     */
    public List<CommentBean> getCommentBeanList(JSONArray data) {
        try {
            List<CommentBean> beanList = new ArrayList<>();
            if (!(data == null || data.length() == 0)) {
                for (int i = 0; i < data.length(); i++) {
                    CommentBean commentBean = getCommentBean(data.optJSONObject(i));
                    beanList.add(commentBean);
                }
            }
            return beanList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解析social帖子和comments
     * @param root      JOSNOBject
     * @param isTime    是否要周一周日时间
     * @param index     拼接的集合索引
     * @return          CommunityListBean
     */

    public CommunityListBean getCommunityListBean(JSONObject root, boolean isTime,int index) {
        // Any exception, including one from the time helpers, makes the whole post null rather
        // than returning a partly filled bean.
        try {
            CommunityListBean bean = new CommunityListBean();
            bean.appId = JsonUtils.validStringIsNull(root, "appId");
            bean.audioUrl = JsonUtils.validStringIsNull(root, "audioUrl");
            bean.commentNumber = JsonUtils.validIntIsNull(root, "commentNumber");
            bean.content = JsonUtils.validStringIsNull(root, "content");
            bean.commentCount = JsonUtils.validIntIsNull(root, "commentCount");
            bean.isV = JsonUtils.validIntIsNull(root,"isV");

            // isTime chooses day labels. The item at index 0 shows 今日 when it is from today;
            // otherwise it gets the label from GetTimeAgo.getWeek, as every later item always
            // does.
            if (isTime) {
                long createTime = JsonUtils.validLongIsNull(root, "createTime");
                if (index == 0) {//第一个item
                    // createTime is read in seconds. It is multiplied by 1000 before isToday but
                    // given to getWeek as the raw value, so 1500 becomes "1500000" for isToday and
                    // "1500" for getWeek.
                    if (GetTimeAgo.isToday("" + (createTime * 1000L))) {
                        bean.createTime = "今日";
                    } else {
                        //获取周一 周日时间
                        bean.createTime = GetTimeAgo.getWeek("" + createTime);
                    }
                } else {
                    bean.createTime = GetTimeAgo.getWeek("" + createTime);
                }
            } else {
                // Seconds are scaled to milliseconds before formatting, so a createTime of 1500 is
                // passed as 1500000.
                bean.createTime = Utils.getTimeDisplay(JsonUtils.validLongIsNull(root, "createTime") * 1000L);
            }
            bean.id = JsonUtils.validIntIsNull(root, "id");
            bean.isLiked = JsonUtils.validBooleanIsNull(root, "isLiked");
            bean.isTop = JsonUtils.validBooleanIsNull(root, "isTop");
            bean.likeCount = JsonUtils.validIntIsNull(root, "likeCount");
            bean.orderIndex = JsonUtils.validLongIsNull(root, "orderIndex");
            bean.orderType = JsonUtils.validIntIsNull(root, "orderType");
            bean.position = JsonUtils.validStringIsNull(root, "position");
            bean.title = JsonUtils.validStringIsNull(root, "title");
            bean.topicId = JsonUtils.validIntIsNull(root, "topicId");
            bean.uid = JsonUtils.validStringIsNull(root, "uid");
            bean.userAvatar = JsonUtils.validStringIsNull(root, "userAvatar");
            bean.userName = JsonUtils.validStringIsNull(root, "userName");
            bean.videoHeight = JsonUtils.validIntIsNull(root, "videoHeight");
            bean.videoImageUrl = JsonUtils.validStringIsNull(root, "videoImageUrl");
            bean.videoUrl = JsonUtils.validStringIsNull(root, "videoUrl");
            bean.videoWidth = JsonUtils.validIntIsNull(root, "videoWidth");
            bean.type = JsonUtils.validIntIsNull(root, "type");
            bean.audioDuration = JsonUtils.validIntIsNull(root, "audioDuration");
            bean.week = JsonUtils.validStringIsNull(root, "week");
            bean.mediaType = JsonUtils.validIntIsNull(root, "mediaType");
            bean.isFavourite = JsonUtils.validBooleanIsNull(root, "isFavourite");
            bean.postingDetailUrl = JsonUtils.validStringIsNull(root, "postingDetailUrl");
            bean.globalId = JsonUtils.validIntIsNull(root, "globalId");
            bean.topicGlobalId = JsonUtils.validStringIsNull(root, "topicGlobalId");

            //获取图片
            JSONArray images = root.optJSONArray("images");
            // images stays unassigned when the array is missing or empty, so callers must check it
            // for null instead of for an empty list.
            if (!(images == null || images.length() == 0)) {
                List<ImagesBean> imagesBeans = new ArrayList<>();
                for (int j = 0; j < images.length(); j++) {
                    ImagesBean imagesbean = new ImagesBean();
                    JSONObject jsonObject = images.optJSONObject(j);
                    imagesbean.imageHeight = JsonUtils.validIntIsNull(jsonObject, "imageHeight");
                    imagesbean.imageWidth = JsonUtils.validIntIsNull(jsonObject, "imageWidth");
                    imagesbean.imageUrl = JsonUtils.validStringIsNull(jsonObject, "imageUrl");
                    imagesBeans.add(imagesbean);
                }
                bean.images = imagesBeans;
            }
            return bean;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解析定制头部各种布局
     * @param root      JSONObject
     * @return          TopicAndCirclesHeadBean
     */

    private TopicAndCirclesHeadBean getTopicAndCirclesHeadBean(JSONObject root) {

        TopicAndCirclesHeadBean bean = new TopicAndCirclesHeadBean();

        // Only a JSONException is caught here; other exceptions propagate to the caller's own
        // catch.
        try {
            bean.appId = JsonUtils.validStringIsNull(root, "appId");
            bean.topicId = JsonUtils.validIntIsNull(root, "topicId");
            bean.title = JsonUtils.validStringIsNull(root, "title");
            bean.description = JsonUtils.validStringIsNull(root, "description");
            bean.imageUrl = JsonUtils.validStringIsNull(root, "imageUrl");
            bean.followed = JsonUtils.validIntIsNull(root, "followed");
            bean.followedCount = JsonUtils.validIntIsNull(root, "followedCount");
            bean.postingCount = JsonUtils.validIntIsNull(root, "postingCount");
            // globalId is read as long, as for topics in getTopic.
            bean.globalId = JsonUtils.validLongIsNull(root, "globalId");
            //解析Followers
            JSONArray jsonArray = root.optJSONArray("followers");

            // Followers here leave out isV, which getTopic and getCircleList read. An empty array
            // leaves followers unassigned instead of setting an empty list.
            if (!(jsonArray == null || jsonArray.length() == 0)) {
                List<FollowersBean> followersBeanList = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    FollowersBean followersBean = new FollowersBean();
                    followersBean.userId = JsonUtils.validStringIsNull(object, "userId");
                    followersBean.userName = JsonUtils.validStringIsNull(object, "userName");
                    followersBean.userAvatar = JsonUtils.validStringIsNull(object, "userAvatar");
                    followersBeanList.add(followersBean);
                }
                bean.followers = followersBeanList;
            }
            return bean;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 解析用户信息
     * @param root      JSONObject
     * @return          UserInfoBean
     */

    private UserInfoBean getUserInfoBean(JSONObject root) {
        // The bean is created before the try, but a JSONException returns null and discards the
        // fields already set.
        UserInfoBean bean = new UserInfoBean();
        try {
            bean.userId = JsonUtils.validStringIsNull(root, "userId");
            bean.userName = JsonUtils.validStringIsNull(root, "userName");
            bean.userAvatar = JsonUtils.validStringIsNull(root, "userAvatar");
            bean.userTitle = JsonUtils.validStringIsNull(root, "userTitle");

            bean.isV = JsonUtils.validIntIsNull(root, "isV");
            bean.userLevel = JsonUtils.validStringIsNull(root, "userLevel");
            bean.userLevelName = JsonUtils.validStringIsNull(root, "userLevelName");
            bean.followCount = JsonUtils.validIntIsNull(root, "followCount");
            bean.fanCount = JsonUtils.validIntIsNull(root, "fanCount");
            bean.followed = JsonUtils.validIntIsNull(root, "followed");
            // birthday is read in seconds, scaled to milliseconds and formatted as yyyy-MM-dd, so
            // 86400 is passed as "86400000" before formatting.
            bean.birthday = GetTimeAgo.changeTime2Date("" + (JsonUtils.validLongIsNull(root, "birthday") * 1000L), "yyyy-MM-dd");
            // Only gender 1 maps to 男; every other value, 0 and 2 included, maps to 女.
            bean.gender = JsonUtils.validIntIsNull(root, "gender") == 1 ? "男" : "女";
            bean.address = JsonUtils.validStringIsNull(root, "address");
            return bean;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 解析评论
     * @param root      JSONObject
     * @return          CommentBean
     */

    public CommentBean getCommentBean(JSONObject root) {
        // As in getUserInfoBean, the bean is discarded and null returned if any field read throws
        // a JSONException.
        CommentBean bean = new CommentBean();
        try {
            bean.id = JsonUtils.validIntIsNull(root, "id");
            bean.uid = JsonUtils.validStringIsNull(root, "uid");
            // createTimeStamp is passed to getTimeAgo as read, with no scaling, and stored as the
            // resulting text. createTime keeps the server's own string untouched.
            bean.createTimeStamp = GetTimeAgo.getTimeAgo(JsonUtils.validLongIsNull(root, "createTimeStamp"));
            bean.createTime = JsonUtils.validStringIsNull(root, "createTime");
            bean.userAvatar = JsonUtils.validStringIsNull(root, "userAvatar");
            bean.userName = JsonUtils.validStringIsNull(root, "userName");
            bean.globalId = JsonUtils.validIntIsNull(root, "globalId");
            bean.communityPostId = JsonUtils.validIntIsNull(root, "communityPostId");
            bean.commentContent = JsonUtils.validStringIsNull(root, "commentContent");
            bean.replyCount = JsonUtils.validIntIsNull(root, "replyCount");
            bean.pid = JsonUtils.validIntIsNull(root, "pid");
            bean.likeCount = JsonUtils.validIntIsNull(root, "likeCount");
            bean.quoteCommentId = JsonUtils.validIntIsNull(root, "quoteCommentId");
            bean.isLiked = JsonUtils.validBooleanIsNull(root, "isLiked");
            bean.canDelete = JsonUtils.validBooleanIsNull(root, "canDelete");
            bean.canReport = JsonUtils.validBooleanIsNull(root, "canReport");
            bean.status = JsonUtils.validIntIsNull(root, "status");
            bean.isV = JsonUtils.validIntIsNull(root, "isV");
            //获取图片
            JSONArray images = root.optJSONArray("imgs");
            // optString turns each element into text, so elements that are not strings are stored
            // in their string form. imgs stays unassigned for a missing or empty array.
            if (!(images == null || images.length() == 0)) {
                List<String> imgs = new ArrayList<>();
                for (int i = 0; i < images.length(); i++) {
                    imgs.add(images.optString(i));
                }
                bean.imgs = imgs;
            }
            return bean;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 表情图片分类
     * @param json      json
     * @return          List(List(CommDialogPhotoBean))
     */

    public List<List<CommDialogPhotoBean>> getListCommDialogPhotoBean(String json){
        // json must be an object with an emji_list array of arrays; text that is not valid JSON
        // returns null.
        try {
            List<List<CommDialogPhotoBean>> listAll = new ArrayList<>();

            JSONObject resp = new JSONObject(json);
            JSONArray data = resp.optJSONArray("emji_list");

            // A missing or empty emji_list gives an empty outer list rather than null.
            if(!(data == null || data.length() == 0)){
                for (int i = 0; i < data.length(); i++) {
                    List<CommDialogPhotoBean> list = new ArrayList<>();
                    JSONArray jsonArray = data.optJSONArray(i);
                    // An inner array that is missing, empty or not an array still adds an empty
                    // group, so group positions match the outer array. For example, [[a,b],[],[c]]
                    // gives groups of sizes 2, 0 and 1.
                    if(!(jsonArray == null || jsonArray.length() == 0)){
                        for (int j = 0; j < jsonArray.length(); j++) {
                            CommDialogPhotoBean emojiBean = new CommDialogPhotoBean();
                            JSONObject object = jsonArray.optJSONObject(j);
                            // Only name and unicode are filled. The server fields that
                            // getAppemoticons reads, such as timestamp and globalId, keep their
                            // defaults on these beans.
                            emojiBean.name = JsonUtils.validStringIsNull(object,"name");
                            emojiBean.unicode = JsonUtils.validIntIsNull(object,"unicode");

                            list.add(emojiBean);
                        }
                    }
                    // Each group is added after its loop, including an empty one, so the outer
                    // list always has one entry per emji_list element.
                    listAll.add(list);
                }
            }
            return listAll;
        } catch (JSONException e) {
            return null;
        }
    }
}

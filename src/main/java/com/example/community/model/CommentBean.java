/*
 * Data holder for one comment as received from the server. It carries the author, the post ids,
 * reply and like counts, per-viewer flags (liked, can delete, can report) and attached image URLs.
 */
package com.example.community.model;

import com.android.jsbcmasterapp.model.BaseBean;

import java.util.List;

/**
 * 评论
 */
public class CommentBean extends BaseBean {

    public int id;
    public String uid;
    public String userName;
    public String userAvatar;
    public int isV;
    /**
     * 显示用的时间文字 (几分钟前...)
     */
    public String createTimeStamp;
    public String createTime;
    public int globalId;
    public int communityPostId;
    public String commentContent;
    public int replyCount;
    public int pid;
    public int likeCount;
    public int quoteCommentId;
    public boolean isLiked;
    public boolean canDelete;
    public boolean canReport;
    /**
     * 0 审核中
     */
    public int status;
    public List<String> imgs;
    /**
     * 0 评论, 1 查看更多
     */
    public int type;
}

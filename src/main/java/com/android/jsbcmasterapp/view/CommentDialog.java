/*
 * Callers set globalId, commentId and isMyPost before show(), because onCreate reads isMyPost once
 * and starts loadData, which builds its URL from the two ids. loadData splits the fetched list
 * between the header views and the replies list that the adapter reads. A ReplyDialog that
 * finishes calls loadData again. A delete answered with code 200 closes the dialog and then calls
 * the delete listener.
 */
package com.android.jsbcmasterapp.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.utils.Configs;
import com.android.jsbcmasterapp.utils.ToastUtils;
import com.android.jsbcmasterapp.utils.retrofit.ApiRequest;
import com.example.community.R;
import com.example.community.Urls;
import com.example.community.model.CommentBean;
import com.example.community.model.biz.CommunityBiz;
import com.qiniu.android.utils.StringUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment detail: one comment (commentId) of the post globalId with its replies, a reply box, and
 * a delete action when isMyPost. OndeleteListener hears of a delete the server accepted.
 * The comment and its replies come from the comment query with the extra "commentId" (the comment
 * first, then its replies); the delete is POST community/comment/delete?commentId=.
 */
public class CommentDialog extends UpPopBottomDialog implements View.OnClickListener {
    public String globalId;
    public String commentId;
    public boolean isMyPost;
    private final Context context;
    private final boolean openReply;
    private OndeleteListener ondeleteListener;
    private TextView tvCount, tvName, tvContent, tvTime, tvDelete, tvNoReply;
    /**
     * Filled only in loadData's callback, which ApiRequest delivers on the main thread, so the
     * adapter reads it without locking.
     */
    private final List<CommentBean> replies = new ArrayList<>();
    private RecyclerView.Adapter<ReplyHolder> adapter;

    public interface OndeleteListener {
        void delete();
    }

    /**
     * @param openReply true opens the reply box as soon as the dialog shows
     */
    public CommentDialog(Context context, boolean openReply) {
        super(context);
        this.context = context;
        this.openReply = openReply;
    }

    public void setDelete(OndeleteListener ondeleteListener) {
        this.ondeleteListener = ondeleteListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_dialog_comment_detail);
        tvCount = findViewById(R.id.comment_count);
        tvName = findViewById(R.id.comment_name);
        tvContent = findViewById(R.id.comment_content);
        tvTime = findViewById(R.id.comment_time);
        tvDelete = findViewById(R.id.comment_delete);
        tvNoReply = findViewById(R.id.comment_no_reply);
        // Set only once here, so changing isMyPost after the dialog is shown does not change
        // whether the delete action appears.
        tvDelete.setVisibility(isMyPost ? View.VISIBLE : View.GONE);
        tvDelete.setOnClickListener(this);
        findViewById(R.id.comment_empty).setOnClickListener(this);
        findViewById(R.id.comment_close).setOnClickListener(this);
        findViewById(R.id.comment_reply).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.comment_replies);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RecyclerView.Adapter<ReplyHolder>() {
            @Override
            public ReplyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ReplyHolder(LayoutInflater.from(context).inflate(R.layout.item_comm_reply, parent, false));
            }

            @Override
            public void onBindViewHolder(ReplyHolder holder, int position) {
                CommentBean bean = replies.get(position);
                holder.tvName.setText(bean.userName);
                holder.tvContent.setText(bean.commentContent);
                holder.tvTime.setText(bean.createTimeStamp);
            }

            @Override
            public int getItemCount() {
                return replies.size();
            }
        };
        recyclerView.setAdapter(adapter);
        loadData();
        // reply() runs right after the load starts, not after it finishes, so the reply box can
        // open before the thread appears.
        if (openReply) {
            reply();
        }
    }

    private void loadData() {
        // Only the first page of 100 entries is requested, and nothing beyond it is fetched; a
        // null id puts the text null into the URL.
        String url = Urls.QUERY_COMMENTS + "?pageIndex=1&pageSize=100&orderType=1&extraId=" + globalId + "&commentId=" + commentId;
        ApiRequest.getInstace().getCall(context, url, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    List<CommentBean> list = CommunityBiz.getInstance().getCommentBeanList(new JSONObject(body).optJSONArray("data"));
                    // Cleared before refilling, so a reload after a reply does not show each reply
                    // twice.
                    replies.clear();
                    for (CommentBean bean : list) {
                        // The entry whose id matches commentId fills the header, and every other
                        // entry becomes a reply; if no entry matches, the header keeps whatever it
                        // showed before.
                        if (String.valueOf(bean.id).equals(commentId)) {
                            tvName.setText(bean.userName);
                            tvContent.setText(bean.commentContent);
                            tvTime.setText(bean.createTimeStamp);
                        } else {
                            replies.add(bean);
                        }
                    }
                    // For example, three replies give 3条回复 and hide the no-reply text.
                    tvCount.setText(replies.size() + "条回复");
                    tvNoReply.setVisibility(replies.isEmpty() ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // A body that can't be read as JSON gets the same no-network toast as a failed
                    // request, and HTTP error statuses end up in onFailure as well.
                    onFailure(-1, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                ToastUtils.showShort(context, context.getString(Res.getStringID("no_net")));
            }
        });
    }

    private void reply() {
        // Stops here when Configs.isLogin returns false.
        if (!Configs.isLogin(context, 200)) {
            return;
        }
        ReplyDialog replyDialog = new ReplyDialog(context, new ReplyDialog.OnFinshListener() {
            @Override
            public void finish() {
                // Reloads when ReplyDialog calls finish, so the thread and the reply count are
                // fetched again.
                loadData();
            }
        });
        replyDialog.globalId = globalId;
        replyDialog.commentId = commentId;
        replyDialog.isMyPost = isMyPost;
        replyDialog.show();
    }

    private void delete() {
        // The comment id goes in the query string, and the JSON body is empty.
        String url = Urls.baseUrl(context) + "community/comment/delete?commentId=" + commentId;
        ApiRequest.getInstace().postJsonCall(context, url, new JSONObject(), true, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                try {
                    JSONObject resp = new JSONObject(body);
                    String message = resp.optString("message");
                    // The server's message is shown whenever it is not blank, whether or not the
                    // delete succeeded.
                    if (!StringUtils.isBlank(message)) {
                        ToastUtils.showShort(context, message);
                    }
                    // Only a JSON code of 200 counts as a delete; any other code leaves the dialog
                    // open after the toast.
                    if (resp.optInt("code") == 200) {
                        // The dialog is dismissed first and the listener is told afterwards, so
                        // the listener runs with the dialog already closed.
                        dismiss();
                        if (ondeleteListener != null) {
                            ondeleteListener.delete();
                        }
                    }
                } catch (Exception e) {
                    onFailure(-1, null);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                ToastUtils.showShort(context, context.getString(Res.getStringID("no_net")));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the empty area and a tap on the close button both just close the dialog.
        if (id == R.id.comment_empty || id == R.id.comment_close) {
            dismiss();
        } else if (id == R.id.comment_reply) {
            reply();
        } else if (id == R.id.comment_delete) {
            delete();
        }
    }

    static class ReplyHolder extends RecyclerView.ViewHolder {
        final TextView tvName, tvContent, tvTime;

        ReplyHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.reply_name);
            tvContent = itemView.findViewById(R.id.reply_content_text);
            tvTime = itemView.findViewById(R.id.reply_time);
        }
    }
}

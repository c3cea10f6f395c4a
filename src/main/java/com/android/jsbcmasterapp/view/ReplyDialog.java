/*
 * Collects a reply to one comment and posts it through CommunityBiz.postComment, with the post id
 * taken from globalId and the parent comment id from commentId. Callers must set both public
 * fields to numeric strings before the send button is tapped, because send parses them with
 * Integer.parseInt. The send button starts disabled, and a text watcher enables it only while the
 * text is not blank. send disables it again until the server answers; a 200 result dismisses the
 * dialog and calls OnFinshListener.finish.
 */
package com.android.jsbcmasterapp.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.utils.ToastUtils;
import com.android.jsbcmasterapp.utils.Utils;
import com.example.community.R;
import com.example.community.model.biz.CommunityBiz;
import com.qiniu.android.utils.StringUtils;

import java.util.ArrayList;

/**
 * Reply to one comment: the text is posted on the post globalId as a reply to commentId.
 * OnFinshListener hears of a reply the server accepted.
 */
public class ReplyDialog extends UpPopBottomDialog implements View.OnClickListener {
    public String globalId;
    public String commentId;
    public boolean isMyPost;
    private final Context context;
    /**
     * May be null; it is checked before finish is called.
     */
    private final OnFinshListener onFinshListener;
    private EditText etContent;
    private TextView tvSend;

    public interface OnFinshListener {
        void finish();
    }

    public ReplyDialog(Context context, OnFinshListener onFinshListener) {
        super(context);
        this.context = context;
        this.onFinshListener = onFinshListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_dialog_reply);
        etContent = findViewById(R.id.reply_content);
        tvSend = findViewById(R.id.reply_send);
        findViewById(R.id.reply_empty).setOnClickListener(this);
        tvSend.setOnClickListener(this);
        // Starts disabled so a fresh dialog cannot send an empty reply; only the text watcher
        // turns it back on.
        tvSend.setEnabled(false);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, so typing "   " keeps send disabled and
                // grey.
                boolean hasText = !StringUtils.isBlank(s.toString());
                tvSend.setEnabled(hasText);
                tvSend.setTextColor(Color.parseColor(hasText ? "#F54343" : "#B8B7B7"));
            }
        });
        // Utils.showSoftKeyBoard takes an Activity, so with any other Context the keyboard is not
        // opened automatically.
        if (context instanceof Activity) {
            Utils.showSoftKeyBoard((Activity) context, etContent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reply_empty) {
            dismiss();
        } else if (v.getId() == R.id.reply_send) {
            send();
        }
    }

    private void send() {
        // Disabled while the request is in flight so a second tap cannot post the same reply
        // twice; onResult re-enables it whatever the result code.
        tvSend.setEnabled(false);
        String userName = Utils.obtainData(context, "username", null);
        // Falls back to an empty portrait when no user info has been loaded.
        String userPortrait = MyApplication.userInfoBean != null ? MyApplication.userInfoBean.userPortrait : "";
        // The empty list means a reply carries text only. If commentId or globalId is not a
        // number, parseInt throws here before any request is made.
        CommunityBiz.getInstance().postComment(context, etContent.getText().toString(), Integer.parseInt(commentId),
                new ArrayList<String>(), userName, userPortrait, Integer.parseInt(globalId), new OnHttpRequestListener<BaseBean>() {
                    @Override
                    public void onResult(int code, String message, BaseBean bean) {
                        tvSend.setEnabled(true);
                        // The server's message is shown for any code, success or failure, when it
                        // is not blank.
                        if (!StringUtils.isBlank(message)) {
                            ToastUtils.showShort(context, message);
                        }
                        // Only 200 closes the dialog; on any other code the typed text stays so
                        // the user can send again.
                        if (code == 200) {
                            dismiss();
                            if (onFinshListener != null) {
                                onFinshListener.finish();
                            }
                        }
                    }
                });
    }
}

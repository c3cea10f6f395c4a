/*
 * Bottom sheet for a post with share, delete and cancel rows. Callers set filterPlatform, isMyPost
 * and onItemClickListener before the dialog is first shown, because onCreate reads the first two
 * once to decide which rows are visible. Any tap dismisses the sheet first. The share row then
 * opens a plain-text ACTION_SEND chooser and reports ITEM_SHARE. The delete row only reports
 * ITEM_DELETE, so the deletion itself is left to the listener.
 */
package com.android.jsbcmasterapp.view.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.jsbcmasterapp.Res;

/**
 * Bottom sheet for a post: share its title, text and link through Android's own share sheet, or
 * delete it (item 10, offered only when isMyPost is set). The picture is not attached.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    public static final int ITEM_SHARE = 1;
    public static final int ITEM_DELETE = 10;

    public interface OnItemSelectListener {
        void onItemSelect(int itemCode);
    }

    /** Item codes not to offer. */
    public int[] filterPlatform;
    public String globalId;
    public boolean isPost;
    public boolean isMyPost;
    public OnItemSelectListener onItemClickListener;

    private Context context;
    private String title, content, url;

    public ShareDialog(Context context, boolean flag, String title, String content, String imageUrl, String url) {
        super(context, Res.getStyleID("feed_bottom_dialog"));
        this.context = context;
        this.title = title;
        this.content = content;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.getLayoutID("dialog_share"));
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        View share = findViewById(Res.getWidgetID("tv_share"));
        View delete = findViewById(Res.getWidgetID("tv_delete"));
        // The share row is hidden when ITEM_SHARE appears in filterPlatform.
        share.setVisibility(isFiltered(ITEM_SHARE) ? View.GONE : View.VISIBLE);
        // Delete needs both conditions: the post is the user's own and ITEM_DELETE is not
        // filtered.
        delete.setVisibility(isMyPost && !isFiltered(ITEM_DELETE) ? View.VISIBLE : View.GONE);
        share.setOnClickListener(this);
        delete.setOnClickListener(this);
        findViewById(Res.getWidgetID("tv_cancel")).setOnClickListener(this);
    }

    /**
     * A linear scan; a null filter means nothing is filtered, and repeated codes make no
     * difference.
     */
    private boolean isFiltered(int itemCode) {
        if (filterPlatform != null) {
            for (int code : filterPlatform) {
                if (code == itemCode) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before branching, so the cancel row, which matches neither branch, only closes
        // the sheet.
        dismiss();
        int id = v.getId();
        if (id == Res.getWidgetID("tv_share")) {
            // The chooser is started before the listener hears ITEM_SHARE.
            share();
            select(ITEM_SHARE);
        } else if (id == Res.getWidgetID("tv_delete")) {
            select(ITEM_DELETE);
        }
    }

    private void select(int itemCode) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemSelect(itemCode);
        }
    }

    /** The text shared: title, content and link, each on its own line when present. */
    private void share() {
        StringBuilder text = new StringBuilder();
        // Null or empty parts are skipped without leaving blank lines; for example, title "A",
        // null content and url "u" give "A\nu".
        for (String part : new String[]{title, content, url}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The title is also sent as the subject for targets that use one, such as mail.
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(intent, context.getString(Res.getStringID("feed_share_to")));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}

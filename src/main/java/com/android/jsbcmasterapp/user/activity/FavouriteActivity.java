/*
 * Hosts the favourites list fragment and keeps the 编辑/完成 toggle in step with it. initViews creates
 * and adds the fragment and registers a local broadcast receiver, and onDestroy unregisters that
 * receiver. The isEdit flag, the label and the fragment's bottom bar only change together through
 * setEdit, whether the change comes from a tap or from the broadcast.
 */
package com.android.jsbcmasterapp.user.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseCompatActivity;
import com.example.community.activity.fragment.RecommendFragment;

/**
 * 我的收藏: the signed-in user's favourite posts (RecommendFragment, type 6). 编辑 opens the
 * fragment's delete bar (select all, delete); 完成 closes it, and so does the "refreshEditStatus"
 * message the fragment sends after a delete.
 */
public class FavouriteActivity extends BaseCompatActivity implements View.OnClickListener {
    private RecommendFragment fragment;
    private TextView tvEdit;
    /**
     * Mirrors whether the fragment's bottom bar is shown; it starts false, which is the state
     * setEdit(false) would set.
     */
    private boolean isEdit = false;

    @Override
    protected int getContentViews() {
        return Res.getLayoutID("comm_activity_favourite");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        tvEdit = (TextView) findViewById(Res.getWidgetID("tv_edit"));
        // The fragment is created here rather than looked up, so each run of initViews adds a new
        // one to home_content.
        fragment = new RecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", -1);
        bundle.putInt("type", 6);
        bundle.putString("uid", "-1");
        bundle.putString("topicGlobalId", "");
        fragment.setArguments(bundle);
        // The fragment is added directly rather than through a pager, so its visible hint is set
        // by hand.
        fragment.setUserVisibleHint(true);
        getSupportFragmentManager().beginTransaction().add(Res.getWidgetID("home_content"), fragment).commit();
        // Registered here and unregistered in onDestroy. The receiver uses fragment and tvEdit,
        // which are both set just above.
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver,
                new IntentFilter("com.android.jsbcmasterapp.localbroadcast_action"));
    }

    @Override
    protected void initListener() {
        findViewById(Res.getWidgetID("iv_back")).setOnClickListener(this);
        tvEdit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Res.getWidgetID("iv_back")) {
            finish();
        } else if (v.getId() == Res.getWidgetID("tv_edit")) {
            setEdit(!isEdit);
        }
    }

    /**
     * The single place that changes edit mode, so the flag, the label and the fragment's bottom
     * view always agree.
     */
    private void setEdit(boolean edit) {
        isEdit = edit;
        tvEdit.setText(edit ? "完成" : "编辑");
        fragment.showBottomView(edit);
    }

    BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message is ignored when not editing, so it only closes a bar that is actually
            // open.
            if ("refreshEditStatus".equals(intent.getStringExtra("action")) && isEdit) {
                setEdit(false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        super.onDestroy();
    }
}

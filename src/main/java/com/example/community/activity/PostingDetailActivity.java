/*
 * Opens the post-writing screen, either for a chosen topic or with no topic.
 * openPostingDetailActivity checks login, packs the topic into extras and starts this activity by
 * class name. initViews then loads PostingDetailFragment into the shared container, and only
 * successful activity results are passed on to it.
 */
package com.example.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseCompatActivity;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.android.jsbcmasterapp.utils.Configs;
import com.android.jsbcmasterapp.utils.Utils;
import com.example.community.activity.fragment.PostingDetailFragment;
import com.example.community.model.TopicAndCirclesHeadBean;

import java.io.Serializable;

//发帖子详情
// 从话题里面进去发帖 或者 按钮发帖 无选择话题
public class PostingDetailActivity extends BaseCompatActivity {
    private BaseFragment fragment;
    
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so they are in place during the base setup.
        Utils.isActive = true;
        fitsSystemWindows = false;
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected int getContentViews() {
        return Res.getLayoutID("comm_activity_social_circle");
    }
    
    @Override
    protected void initData() {
    
    }
    
    @Override
    protected void initViews() {
        changeFragment();
    }
    
    @Override
    protected void initListener() {
    
    }
    
    public void changeFragment() {
        Class<?> cls = null;
        try {
            // Loading by name means any failure is only printed and fragment stays null.
            cls = Class.forName("com.example.community.activity.fragment.PostingDetailFragment");
            if (null != cls) {
                fragment = (BaseFragment) cls.newInstance();
                fragment.is_tab_or_slidemenu = false;
                getSupportFragmentManager().beginTransaction().add(Res.getWidgetID("home_content"), fragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results stop here; OK ones need fragment to be a PostingDetailFragment for the
        // cast.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (fragment != null) {
            ((PostingDetailFragment) fragment).onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * With a null model, topicId, topicName and topicGlobalId are all sent as empty strings, while
     * type is always sent as given.
     */
    public static void openPostingDetailActivity(Context context, int type, TopicAndCirclesHeadBean model) {
        // Nothing is started unless Configs.isLogin returns true for this context and the code
        // 200.
        if (Configs.isLogin(context, 200)) {
            Intent i = new Intent().setClassName(context, "com.example.community.activity.PostingDetailActivity");
            // The cast makes both branches Serializable, so putExtra stores either an empty String
            // or a boxed Integer under the same key; for example topicId 7 is stored as Integer 7,
            // a null model as "".
            i.putExtra("topicId", model == null ? "" : (Serializable) Integer.valueOf(model.topicId));
            i.putExtra("topicName", model == null ? "" : model.title);
            i.putExtra("type", type);
            i.putExtra("topicGlobalId", model == null ? "" : model.getGlobalId());
            context.startActivity(i);
        }
    }
}

/*
 * Hosts two tab pages in one container. onCreate adds the community page and the user page
 * together and hides the user page. Each tab click hides one page and shows the other, so both
 * keep their state. Results of activities started from the community page are passed on to it.
 */
package com.android.jsbcmasterapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.jsbcmasterapp.user.UserFragment;
import com.example.community.R;
import com.example.community.activity.fragment.CommunityFragment;

/**
 * The start: two tabs, the community home and the "My" screen.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both are created once in onCreate and stay added; onClick only switches which one is
     * visible.
     */
    private Fragment community, user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        community = new CommunityFragment();
        Bundle args = new Bundle();
        // Asks the community page to show its own top bar, titled with the tab's name.
        args.putBoolean("isShowTop", true);
        args.putString("title", getString(R.string.tab_community));
        community.setArguments(args);
        user = new UserFragment();
        // Both pages are added and user is hidden in the same transaction, so community is the
        // page shown first.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, community).add(R.id.fl_content, user).hide(user).commit();
        findViewById(R.id.tv_tab_community).setOnClickListener(this);
        findViewById(R.id.tv_tab_user).setOnClickListener(this);
        findViewById(R.id.tv_tab_community).setSelected(true);
    }

    /** Sign-in started from the home's rows (Configs.isLogin with the activity) answers here: the home reloads. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only community gets the result; the user page does not receive it here.
        community.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the user tab, which is the community tab, selects community.
        boolean showUser = v.getId() == R.id.tv_tab_user;
        getSupportFragmentManager().beginTransaction()
                .hide(showUser ? community : user).show(showUser ? user : community).commit();
        findViewById(R.id.tv_tab_community).setSelected(!showUser);
        findViewById(R.id.tv_tab_user).setSelected(showUser);
    }
}

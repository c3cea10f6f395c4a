/*
 * Pages a ViewPager through a list of menu entries. Each entry becomes a fragment through
 * MenuUtils.redirectByArticleType, and its title is used as the tab label. The list is public and
 * may be replaced at any time. A null list gives zero pages.
 */
package com.example.community.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.example.community.model.MenuBean;
import com.example.community.util.MenuUtils;

import java.util.List;

public class CommunityFragmentAdapter extends FragmentStatePagerAdapter {

    public CommunityFragmentAdapter(FragmentManager fm, List<MenuBean> menuBeanList) {
        super(fm);
        this.menuBeanList = menuBeanList;
    }

    public List<MenuBean> menuBeanList;

    @Override
    public Fragment getItem(int i) {
        return MenuUtils.redirectByArticleType(menuBeanList.get(i));
    }

    @Override
    public int getCount() {
        // getItem and getPageTitle read the list without a null check, so they rely on the pager
        // asking only for positions below this count.
        return menuBeanList == null ? 0 : menuBeanList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return menuBeanList.get(position).title;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes every notifyDataSetChanged drop and rebuild all fragments, so a
        // swapped menu list is fully reflected.
        return PagerAdapter.POSITION_NONE;
    }

}

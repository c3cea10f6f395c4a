/*
 * Builds the list-style "My" screen: each menu entry is inflated as its own row straight into
 * ll_menu, and the header is then bound through the shared base code.
 */
package com.android.jsbcmasterapp.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.jsbcmasterapp.Res;

/**
 * "My" screen in the list style: one row a menu entry.
 */
public class MeDefaultAssist extends MeAllAssist {

    public MeDefaultAssist(UserFragment fragment) {
        super(fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(Res.getLayoutID("me_default_layout"), container, false);
        ViewGroup menu = (ViewGroup) root.findViewById(Res.getWidgetID("ll_menu"));
        // Entries follow the order of UserFragment.titles, and index i also picks the icon
        // imgs[i].
        for (int i = 0; i < UserFragment.titles.length; i++) {
            addMenuItem(inflater, Res.getLayoutID("me_default_item"), menu, i);
        }
        initHeader(root);
        return root;
    }
}

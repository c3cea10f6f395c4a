/*
 * Builds the grid-style "My" screen by packing the menu entries into horizontal rows that are
 * added one after another to ll_menu. The header is then bound through the shared base code, as in
 * the list style.
 */
package com.android.jsbcmasterapp.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.jsbcmasterapp.Res;

/**
 * "My" screen in the grid style: the menu entries four to a row under the header.
 */
public class MeFloatAssist extends MeAllAssist {
    private static final int COLUMNS = 4;

    public MeFloatAssist(UserFragment fragment) {
        super(fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(Res.getLayoutID("me_float_layout"), container, false);
        ViewGroup menu = (ViewGroup) root.findViewById(Res.getWidgetID("ll_menu"));
        // row stays null only until i = 0; since 0 % COLUMNS == 0, a row always exists before the
        // first addMenuItem call.
        LinearLayout row = null;
        for (int i = 0; i < UserFragment.titles.length; i++) {
            // A new row starts every COLUMNS entries: with 10 titles, rows begin at i = 0, 4 and
            // 8, so the last row holds two entries. Its weight sum stays COLUMNS even though that
            // row is short.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(inflater.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(COLUMNS);
                menu.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            addMenuItem(inflater, Res.getLayoutID("me_float_item"), row, i);
        }
        initHeader(root);
        return root;
    }
}

/*
 * Fallback page that needs no layout file: it builds a centred TextView in code showing the
 * page_not_found string, looked up by name through Res.
 */
package com.android.jsbcmasterapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;

/**
 * Shown in place of a page whose fragment could not be created.
 */
public class NotFoundFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setText(Res.getStringID("page_not_found"));
        return textView;
    }
}

/*
 * Holds the tag items and builds one view per item; TagFlowLayout.setAdapter asks for each
 * position once.
 */
package com.example.community.view;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签适配器: makes one view per item for a TagFlowLayout.
 */
public abstract class TagAdapter<T> {
    private List<T> mTagDatas;

    public TagAdapter(List<T> datas) {
        // A null list becomes an empty one. A given list is kept by reference, not copied.
        mTagDatas = datas != null ? datas : new ArrayList<T>();
    }

    public int getCount() {
        return mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}

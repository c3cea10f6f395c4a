/*
 * Fills itself from an adapter in one pass and wires each tag's tap to one shared listener,
 * passing the tag's position.
 */
package com.example.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 标签流式布局: a FlowLayout filled from a TagAdapter; a tap on a tag is reported to the
 * OnTagClickListener.
 */
public class TagFlowLayout extends FlowLayout {
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        // Old tags are removed first, so setting an adapter again replaces the tags instead of
        // adding more; later changes to the adapter's list show only after setAdapter is called
        // again.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // position is captured per tag so each click reports its own index. The listener field
            // is read at click time, so it can be set before or after the adapter.
            final int position = i;
            final View tagView = adapter.getView(this, i, adapter.getItem(i));
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTagClickListener != null) {
                        // The listener's boolean result is ignored.
                        mOnTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tagView);
        }
    }
}

package com.android.jsbcmasterapp.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.jsbcmasterapp.model.BaseBean;

/**
 * A list row that draws one model.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public Context context;
    /**
     * The adapter's playing row, copied on bind.
     */
    public int playIndex = -1;
    /**
     * Whether the list's page is the one showing.
     */
    public boolean isVisible;

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public <T extends View> T getView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public abstract void refreshUi(int position, BaseBean bean);
}

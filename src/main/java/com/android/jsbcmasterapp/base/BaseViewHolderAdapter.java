/*
 * Base adapter for BaseViewHolder rows; it only keeps the context, leaving row creation, binding
 * and count to subclasses.
 */
package com.android.jsbcmasterapp.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter of BaseViewHolder rows.
 */
public abstract class BaseViewHolderAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public Context context;

    public BaseViewHolderAdapter(Context context) {
        this.context = context;
    }
}

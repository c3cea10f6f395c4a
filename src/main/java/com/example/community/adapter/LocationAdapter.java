/*
 * Lists place results as address lines and passes the tapped address to the abstract setLocation.
 * Callers fill the public list directly and must request a refresh themselves, since the adapter
 * has no setter that notifies.
 */
package com.example.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.base.BaseViewHolderAdapter;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.utils.search.Pois;

import java.util.ArrayList;
import java.util.List;

public abstract class LocationAdapter extends BaseViewHolderAdapter {

    /**
     * Starts empty rather than null, so the adapter can be attached before any results arrive.
     */
    public List<Pois> list = new ArrayList<>();

    public LocationAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(Res.getLayoutID("item_comm_location"), parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final Pois pois = list.get(position);

        ((ViewHolder)holder).tvAddress.setText(pois.address);
        if (holder.itemView != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the address string is passed on; other fields of the Pois item are not
                    // forwarded.
                    setLocation(pois.address);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public abstract void setLocation(String address);

    public class ViewHolder extends BaseViewHolder {

        private TextView tvAddress;

        public ViewHolder(Context context, View view) {
            super(context, view);
            tvAddress = (TextView) getView(view, Res.getWidgetID("tv_address"));
        }

        @Override
        public void refreshUi(int position, BaseBean model) {

        }

    }
}

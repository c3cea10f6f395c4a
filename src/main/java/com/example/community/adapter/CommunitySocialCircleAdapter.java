/*
 * Shows up to ten social circles as horizontal cards, each with a rounded cover image and a title.
 * The host assigns the public list and subclasses implement onSelect, which each card's click
 * listener calls with that card's bean. Card widths are set once, when a holder is created, from
 * the screen width. Binding only fills in the text and the image.
 */
package com.example.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.base.BaseViewHolderAdapter;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.utils.ItemColorFilterImageView;
import com.example.community.model.CirclesBean;
import com.example.community.util.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class CommunitySocialCircleAdapter extends BaseViewHolderAdapter {
    public CommunitySocialCircleAdapter(Context context) {
        super(context);
    }

    public List<CirclesBean> list;

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(Res.getLayoutID("item_comm_socialcircle_hor_adpater"), parent, false);
        return new ViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The list is read without a null check; getItemCount returns 0 for a null list, so
        // binding is not reached in that case.
        final CirclesBean circlesBean = list.get(position);
        holder.refreshUi(position, circlesBean);
        if (holder != null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSelect(circlesBean);
                }
            });
    }

    public class ViewHolder extends BaseViewHolder {
        private LinearLayout rlTop;
        private TextView tvTitle;
        private ItemColorFilterImageView riBackroung;
        private View riTuceng;

        public ViewHolder(Context context, View itemView) {
            super(context, itemView);
            rlTop = (LinearLayout) getView(itemView, Res.getWidgetID("rl_top"));
            tvTitle = (TextView) getView(itemView, Res.getWidgetID("tv_title"));
            riBackroung = (ItemColorFilterImageView) getView(itemView, Res.getWidgetID("ri_backroung"));
            riTuceng = getView(itemView, Res.getWidgetID("ri_tuceng"));
            // The top container and the riTuceng view get the same computed width.
            setSize(rlTop);
            setSize(riTuceng);
        }

        @Override
        public void refreshUi(int position, BaseBean base) {
            CirclesBean circlesBean = (CirclesBean) base;
            tvTitle.setText(circlesBean.title);
            riBackroung.setCornerRadius(8);
            ImageLoader.getInstance().displayImage(circlesBean.imageUrl, riBackroung, MyApplication.initDisplayImageOptions(context));
        }

        public void setSize(View view) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                // The width is 84/375 of the screen width. For example, a 1080-pixel screen gives
                // 1080*84/375 = 241 after integer division. A view without layout params keeps its
                // XML size.
                layoutParams.width = ScreenUtils.getScreenWidth(context) * 84 / 375;
                view.setLayoutParams(layoutParams);
            }
        }
    }


    @Override
    public int getItemCount() {
        if (list != null) {
            // At most ten cards are shown even when more circles are loaded, so later positions
            // are never bound.
            if (list.size() > 10) {
                return 10;
            } else {
                return list.size();
            }
        } else {
            return 0;
        }
    }

    /**
     * Runs from the card's click listener with the bean of the tapped card.
     */
    public abstract void onSelect(CirclesBean bean);
}

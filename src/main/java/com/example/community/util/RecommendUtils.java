/*
 * Binds a CommunityListBean to the views of a post card in the community feeds. The header shows
 * the author, the time and content that collapses when long. The footer shows location, title, and
 * comment and like counts, and recommendFallsBottomView binds a second card layout. Click
 * listeners open other screens by activity class name. The like buttons post a like through
 * CommunityBiz and, on success, update both the bean and the view, so a later rebind shows the
 * same state. setLiked and setLike style the like count, with the icon on the left for the list
 * footer and on the right for the other card.
 */
package com.example.community.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.utils.Configs;
import com.android.jsbcmasterapp.utils.ItemColorFilterImageView;
import com.android.jsbcmasterapp.utils.ToastUtils;
import com.android.jsbcmasterapp.view.LottieDialog;
import com.bumptech.glide.Glide;
import com.example.community.R;
import com.example.community.model.CommunityListBean;
import com.example.community.model.biz.CommunityBiz;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qiniu.android.utils.StringUtils;

import demo.android.com.devlib.utils.DevConfig;

public class RecommendUtils {

    public static void recommendTopView(
        Context context,
        int maxLine,
        TextView tvOpen,
        TextView tvUserName,
        TextView tvCreateTime,
        TextView tvContent,
        ItemColorFilterImageView ivAvatar,
        CommunityListBean bean) {
        tvUserName.setText(bean.userName);
        tvCreateTime.setText(bean.createTime);
        tvContent.setText(bean.content);
        // 加载用户头像
        Glide.with(context)
            .load(bean.userAvatar)
            .placeholder(Res.getMipMapID("person_default"))
            .error(Res.getMipMapID("person_default"))
            .dontAnimate()
            .into(ivAvatar);
        // The author's page is opened by a class-name string; if that activity can't be resolved,
        // startActivity throws ActivityNotFoundException.
        ivAvatar.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent().setClassName(context, "com.example.community.activity.UserDetailsActivity");
                    intent.putExtra("uid", bean.uid);
                    context.startActivity(intent);
                }
            });
        // 显示展开全文按钮
        tvContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Line count is known only after layout, so the check waits for the first pre-draw
                // and detaches itself to run once per bind. For example, with maxLine 3 and 5
                // laid-out lines, the content is cut to 3 lines and the expand button is shown.
                tvContent.getViewTreeObserver().removeOnPreDrawListener(this);
                if (tvContent.getLineCount() > maxLine) {
                    tvContent.setMaxLines(maxLine);
                    tvOpen.setVisibility(View.VISIBLE);

                } else {
                    tvOpen.setVisibility(View.GONE);
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });
    }

    /**
     * Listeners are replaced on every bind and each captures this bean, so taps always act on the
     * post bound last.
     */
    public static void recommendBottomView(
        Context context,
        boolean isTopic,
        TextView tvPosition,
        TextView tvTitle,
        TextView tvCommentCount,
        TextView tvLikeCount,
        CommunityListBean bean) {
        // Location shows only when it is non-blank; otherwise its view is set to GONE.
        if (!StringUtils.isBlank(bean.position)) {
            tvPosition.setText(bean.position);
            tvPosition.setVisibility(View.VISIBLE);
        } else {
            tvPosition.setVisibility(View.GONE);
        }
        // Appending "" makes the value a String, which avoids the setText(int) overload that
        // treats its argument as a resource id.
        tvCommentCount.setText(bean.commentNumber + "");
        tvLikeCount.setText(bean.likeCount + "");
        // On topic screens the title is hidden even when bean.type is non-zero, so the title click
        // listener below never fires there.
        if (!isTopic && bean.type != 0) {
            tvTitle.setText(bean.title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        // DevConfig.isFilter forces the unliked look even for a liked post. The else branch also
        // resets the icon and colour on a reused view.
        if (bean.isLiked && !DevConfig.isFilter) {
            setLiked(context, tvLikeCount);
        } else {
            tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise, 0, 0, 0);
            tvLikeCount.setTextColor(Color.parseColor("#ffababab"));
        }
        // 跳转到帖子详情列表
        tvCommentCount.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent().setClassName(context, "com.example.community.activity.DetailsListActivity");
                    intent.putExtra("postId", bean.id);
                    context.startActivity(intent);
                }
            });
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent();
                // The topic screen receives the post's topicId under the key "id".
                intent1.putExtra("id",bean.topicId);
                intent1.setClassName(context, "com.example.community.activity.TopicActivity");
                context.startActivity(intent1);
            }
        });
        // 帖子点赞
        tvLikeCount.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Configs.isLogin gates the request; when it returns false, nothing is posted.
                    if (Configs.isLogin(context, 200)) {
                        CommunityBiz.getInstance()
                            .postLike(
                                context,
                                -1,
                                1,
                                bean.id,
                                new OnHttpRequestListener<BaseBean>() {
                                    @Override
                                    public void onResult(int code, String msg, BaseBean obj) {
                                        // Only code 200 counts as success. The bean itself is
                                        // updated so that rebinding the same bean keeps the liked
                                        // state and the new count.
                                        if (code == 200) {
                                            bean.isLiked = true;
                                            if (!DevConfig.isFilter) {
                                                setLiked(context, tvLikeCount);
                                            }
                                            bean.likeCount++;
                                            tvLikeCount.setText(bean.likeCount + "");

                                            // 点赞成功的提示
                                            LottieDialog dialog = new LottieDialog(context);
                                            // A dim amount of 0 keeps the screen behind the
                                            // success animation undimmed.
                                            dialog.getWindow().setDimAmount(0.0f);
                                            dialog.flag = 1;
                                            dialog.show();
                                        } else {
                                            // For any other code, the server message is shown only
                                            // when it is non-blank.
                                            if (!StringUtils.isBlank(msg)) {
                                                ToastUtils.showShort(context, msg);
                                            }
                                        }
                                    }
                                });
                    }
                }
            });
    }

    /**
     * Applies the liked look used by recommendBottomView: the praised icon to the left of the
     * count and red text.
     */
    public static void setLiked(Context context, TextView tvLikeCount) {
        Drawable drawableLike = context.getResources().getDrawable(R.mipmap.icon_praised);
        tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(drawableLike, null, null, null);
        // The padding is in pixels (4 px), not dp.
        tvLikeCount.setCompoundDrawablePadding(4);
        tvLikeCount.setTextColor(Color.parseColor("#F54343"));
    }

    public static void recommendFallsBottomView(
        Context context,
        int maxLine,
        TextView tvOpen,
        TextView tvTitle,
        TextView tvLikeCount,
        TextView tvContent,
        TextView tvUserName,
        RoundedImageView ivAvatar,
        boolean isTopic,
        CommunityListBean bean) {
        tvContent.setText(bean.content);
        // 是否展示展开全文
        tvContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the check runs once.
                tvContent.getViewTreeObserver().removeOnPreDrawListener(this);
                if (tvContent.getLineCount() > maxLine) {
                    tvContent.setMaxLines(maxLine);
                    tvOpen.setVisibility(View.VISIBLE);
                } else {
                    tvOpen.setVisibility(View.GONE);
                }
                return true;
            }
        });
        tvUserName.setText(bean.userName);
        Glide.with(context)
            .load(bean.userAvatar)
            .placeholder(Res.getMipMapID("person_default"))
            .error(Res.getMipMapID("person_default"))
            .dontAnimate()
            .into(ivAvatar);
        // The same visibility rule as the list footer: the title is hidden on topic screens or
        // when bean.type is 0.
        if (!isTopic && bean.type != 0) {
            tvTitle.setText(bean.title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent();
                intent1.putExtra("id",bean.topicId);
                intent1.setClassName(context, "com.example.community.activity.TopicActivity");
                context.startActivity(intent1);
            }
        });
        // Unlike recommendBottomView, the liked look here ignores DevConfig.isFilter.
        setLike(context, tvLikeCount, bean.isLiked);
        tvLikeCount.setText(bean.likeCount + "");
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent().setClassName(context, "com.example.community.activity.UserDetailsActivity");
                intent.putExtra("uid", bean.uid);
                context.startActivity(intent);
            }
        });
        tvLikeCount.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Configs.isLogin(context, 200)) {
                        CommunityBiz.getInstance()
                            .postLike(
                                context,
                                -1,
                                1,
                                bean.id,
                                new OnHttpRequestListener<BaseBean>() {
                                    @Override
                                    public void onResult(int code, String msg, BaseBean obj) {
                                        if (code == 200) {
                                            // Success updates the bean before restyling, so
                                            // setLike reads the new liked state. Unlike the list
                                            // footer, no dialog.flag is set here.
                                            bean.isLiked = true;
                                            bean.likeCount++;
                                            setLike(context, tvLikeCount, bean.isLiked);
                                            tvLikeCount.setText(bean.likeCount + "");
                                            // 点赞成功的提示
                                            LottieDialog dialog = new LottieDialog(context);
                                            dialog.getWindow().setDimAmount(0.0f);
                                            dialog.show();
                                        } else {
                                            if (!StringUtils.isBlank(msg)) {
                                                ToastUtils.showShort(context, msg);
                                            }
                                        }
                                    }
                                });
                    }
                }
            });
    }

    /**
     * Styles the like count for this card: red text with the liked icon, or grey text with the
     * plain one. The icon sits to the right with 3 px padding. Both branches set everything, so a
     * reused view is fully reset.
     */
    private static void setLike(Context context, TextView tvLikeCount, boolean isLiked) {
        Drawable drawable;
        if (isLiked) {
            tvLikeCount.setTextColor(Color.parseColor("#F54343"));
            drawable = context.getResources().getDrawable(R.mipmap.icon_comm_falls_liked);
        } else {
            tvLikeCount.setTextColor(Color.parseColor("#ffababab"));
            drawable = context.getResources().getDrawable(R.mipmap.icon_comm_falls_like);
        }
        tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        tvLikeCount.setCompoundDrawablePadding(3);
    }
}

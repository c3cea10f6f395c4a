/*
 * Lists a post's comments, plus optional check-more rows, and lets the user open a comment thread,
 * reply, like a comment and view its images. Each CommentBean's type selects the row kind: type 1
 * binds a CheckMore row whose tap goes to setCheckMoreOnListener, and any other type binds a full
 * comment row. Comment rows open CommentDialog or ReplyDialog through showComment and
 * showReplyDialog, and send likes through CommunityBiz.postLike. They update the bean in place, so
 * later rebinds show the new counts. Subclasses implement upDate, which runs after a comment is
 * deleted from the dialog.
 */
package com.example.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.base.BaseViewHolderAdapter;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.utils.Configs;
import com.android.jsbcmasterapp.utils.ItemColorFilterImageView;
import com.android.jsbcmasterapp.utils.ItemGifColorFilterImageView;
import com.android.jsbcmasterapp.utils.ToastUtils;
import com.android.jsbcmasterapp.view.CommentDialog;
import com.android.jsbcmasterapp.view.LottieDialog;
import com.android.jsbcmasterapp.view.ReplyDialog;
import com.bumptech.glide.Glide;
import com.example.community.model.CommentBean;
import com.example.community.model.biz.CommunityBiz;
import com.example.community.util.Utils;
import com.example.community.view.ImagesDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qiniu.android.utils.StringUtils;

import java.util.List;

public abstract class DetailsAdapter extends BaseViewHolderAdapter {
    /**
     * When true, comments with status 0 are hidden instead of being shown with the tvToExamine
     * label.
     */
    public boolean isMe = false;
    /**
     * When true, getItemCount reports zero and nothing is drawn, whatever commentBeanslist holds.
     */
    public boolean isFull = false;

    public DetailsAdapter(Context context) {
        super(context);
    }

    public List<CommentBean> commentBeanslist;

    @Override
    public int getItemViewType(int position) {
        // Requires a non-null list. The bean's type comes back to onCreateViewHolder as viewType.
        return commentBeanslist.get(position).type;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only viewType 1 gets the check-more layout. Every other value, including unknown ones,
        // gets a comment row.
        if (viewType == 1) {
            return new DetailsAdapter.CheckMore(context, LayoutInflater.from(context).inflate(Res.getLayoutID("check_item_view"), parent, false));
        } else {
            return new DetailsAdapter.ViewHolder(context, LayoutInflater.from(context).inflate(Res.getLayoutID("item_comm_details"), parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.refreshUi(position, commentBeanslist.get(position));
    }

    @Override
    public int getItemCount() {
        // isFull takes priority over the list contents, and a null list also gives zero rows.
        return isFull ? 0 : commentBeanslist != null ? commentBeanslist.size() : 0;
    }


    public class CheckMore extends BaseViewHolder {

        private View itemView;

        public CheckMore(Context context, View itemView) {
            super(context, itemView);
            this.itemView = itemView;
        }

        @Override
        public void refreshUi(int position, BaseBean base) {
            // The listener field is read at click time, so it may be assigned after binding. A
            // null listener makes the tap do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (setCheckMoreOnListener != null)
                        setCheckMoreOnListener.checkmore();
                }
            });
        }

    }


    public class ViewHolder extends BaseViewHolder {

        private View itemView;
        private ItemColorFilterImageView iv_isvip;
        private RoundedImageView riHeader;
        private TextView tvName, tvLikeCount, tvContent, tvTime, tv_reply, tvToExamine;
        private ImageView ivLikeCount, ivImage;
        private ItemGifColorFilterImageView ivGifImage;

        public ViewHolder(Context context, View itemView) {
            super(context, itemView);
            this.itemView = itemView;
            iv_isvip = (ItemColorFilterImageView) getView(itemView, Res.getWidgetID("iv_isvip"));
            riHeader = (RoundedImageView) getView(itemView, Res.getWidgetID("ri_header"));
            tvName = (TextView) getView(itemView, Res.getWidgetID("tv_name"));
            tvLikeCount = (TextView) getView(itemView, Res.getWidgetID("tv_like_count"));
            ivLikeCount = (ImageView) getView(itemView, Res.getWidgetID("iv_like_count"));
            tvContent = (TextView) getView(itemView, Res.getWidgetID("tv_content"));
            tvTime = (TextView) getView(itemView, Res.getWidgetID("tv_time"));
            tv_reply = (TextView) getView(itemView, Res.getWidgetID("tv_reply"));
            tvToExamine = (TextView) getView(itemView, Res.getWidgetID("tv_to_examine"));
            ivImage = (ImageView) getView(itemView, Res.getWidgetID("iv_image"));
            ivGifImage = (ItemGifColorFilterImageView) getView(itemView, Res.getWidgetID("iv_gif_image"));
        }

        @Override
        public void refreshUi(int position, BaseBean base) {
            final CommentBean bean = (CommentBean) base;
            // Only an isV of exactly 1 shows the badge. GONE is set explicitly so that a recycled
            // row drops an old badge.
            if (bean.isV == 1) {
                iv_isvip.setVisibility(View.VISIBLE);
            } else {
                iv_isvip.setVisibility(View.GONE);
            }
            // Tapping anywhere on the row opens the comment dialog for this bean.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showComment(bean);
                }
            });
            // For status 0, the row is hidden and binding stops here when isMe is set. Otherwise
            // tvToExamine is shown. Any other status hides that label. A shown row is made visible
            // again, as a recycled one may have been hidden.
            if (bean.status == 0) {
                if (isMe) {
                    itemView.setVisibility(View.GONE);
                    return;
                } else
                    tvToExamine.setVisibility(View.VISIBLE);
            } else
                tvToExamine.setVisibility(View.GONE);
            itemView.setVisibility(View.VISIBLE);
            //加载头像
            Glide.with(context).load(bean.userAvatar).placeholder(Res.getMipMapID("icon_comm_person_default"))
                    .error(Res.getMipMapID("icon_comm_person_default")).dontAnimate().into(riHeader);
            // Opens the author's user page by class name, passing the comment's uid.
            riHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent().setClassName(context, "com.example.community.activity.UserDetailsActivity");
                    intent.putExtra("uid", bean.uid);
                    context.startActivity(intent);
                }
            });
            tvName.setText(bean.userName);
            // Concatenating with an empty string turns the number into text. A bare int passed to
            // setText would be treated as a resource id.
            tvLikeCount.setText("" + bean.likeCount);
            // The same concatenation shows a null commentContent as the text null instead of
            // throwing.
            tvContent.setText("" + bean.commentContent);
            tvTime.setText(bean.createTimeStamp);
            // With replies, the label shows the count on a gray rounded background; for example, 3
            // gives 3回复. Without replies, it shows the plain label on white.
            if (bean.replyCount > 0) {
                tv_reply.setText(bean.replyCount + "回复");
                tv_reply.setBackgroundResource(Res.getDrawableID("comm_gray_radius_shape"));
            } else {
                tv_reply.setText("回复");
                tv_reply.setBackgroundColor(Color.WHITE);
            }
            tv_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no replies, a tap starts a reply, but only for a logged-in user;
                    // otherwise it opens the login screen. With replies, the tap opens the thread
                    // instead.
                    if (bean.replyCount == 0) {
                        if (Configs.isLogin(context))
                            showReplyDialog(bean);
                        else {
                            context.startActivity(new Intent().setClassName(context.getPackageName(), "com.android.jsbcmasterapp.user.activity.LoginActivity"));
                        }
                    } else {
                        showComment(bean);
                    }
                }
            });
            if (bean.isLiked) {
                setLike(true, tvLikeCount, ivLikeCount);
            } else {
                setLike(false, tvLikeCount, ivLikeCount);
            }

            if (bean.imgs != null && bean.imgs.size() > 0) {
                String imageurl = bean.imgs.get(0);
                // The file type is judged only by the last four characters of the first URL. That
                // URL needs at least four characters, or substring throws. A URL with anything
                // after .gif takes the static path.
                int length = imageurl.length();
                String gif = imageurl.substring(length - 4, length);
                if (gif.equals(".gif")) {
                    ivImage.setVisibility(View.GONE);
                    ivGifImage.setVisibility(View.VISIBLE);
                    // Fresco plays animated GIFs in ivGifImage, and static images go through
                    // Utils.setGlide into ivImage. Each branch shows one of the two views and
                    // hides the other.
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(imageurl)).setAutoPlayAnimations(true).build();
                    ivGifImage.setController(controller);
                    ivGifImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The viewer gets all of the comment's image URLs but opens at index
                            // 0, the image shown in the row.
                            ImagesDialog imageDialog = new ImagesDialog(context);
                            imageDialog.images = bean.imgs;
                            imageDialog.select_index = 0;
                            imageDialog.show();
                        }
                    });
                } else {
                    ivGifImage.setVisibility(View.GONE);
                    ivImage.setVisibility(View.VISIBLE);
                    Utils.setGlide(context, ivImage, imageurl);
                    ivImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ImagesDialog imageDialog = new ImagesDialog(context);
                            imageDialog.images = bean.imgs;
                            imageDialog.select_index = 0;
                            imageDialog.show();
                        }
                    });
                }
            } else {
                // With no images both views are hidden, so a recycled row does not keep an old
                // picture visible.
                ivImage.setVisibility(View.GONE);
                ivGifImage.setVisibility(View.GONE);
            }
            //userBean头像
            riHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent().setClassName(context, "com.example.community.activity.UserDetailsActivity");
                    intent.putExtra("uid", bean.uid);
                    context.startActivity(intent);
                }
            });
            ivLikeCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the like for this comment's id within its post. The outcome arrives
                    // asynchronously in onResult.
                    CommunityBiz.getInstance().postLike(context, bean.id, 1, bean.communityPostId, new OnHttpRequestListener<BaseBean>() {
                        @Override
                        public void onResult(int code, String result, BaseBean resultObj) {
                            // Only code 200 counts as success. The bean is marked liked and its
                            // count raised, so later rebinds match what is shown here, and a
                            // LottieDialog plays with no background dimming. Any other code shows
                            // the returned text as a toast, but only if that text is not blank.
                            if (code == 200) {
                                bean.isLiked = true;
                                setLike(true, tvLikeCount, ivLikeCount);
                                bean.likeCount += 1;
                                LottieDialog lottieDialog = new LottieDialog(context);
                                Window window = lottieDialog.getWindow();
                                window.setDimAmount(0f);
                                lottieDialog.flag = 1;
                                lottieDialog.show();
                                tvLikeCount.setText("" + bean.likeCount);
                            } else {
                                if (!StringUtils.isBlank(result)) {
                                    ToastUtils.showShort(context, result);
                                }

                            }
                        }
                    });
                }
            });
        }
    }

    //点赞
    private void setLike(boolean isLike, TextView tvLikeCount, ImageView ivLikeCount) {
        // Changes only the icon and the text colour. The count text is set by the caller.
        if (isLike) {
            ivLikeCount.setImageResource(Res.getMipMapID("icon_praised"));
            tvLikeCount.setTextColor(Color.parseColor("#F54343"));
        } else {
            ivLikeCount.setImageResource(Res.getMipMapID("icon_praise"));
            tvLikeCount.setTextColor(Color.parseColor("#7F8793"));
        }
    }

    /**
     * Holds the most recent dialog. Each showComment call replaces it with a new instance.
     */
    private CommentDialog commentDialog;

    private void showComment(CommentBean commentBean) {
        // A new dialog is built per call, so each one opens on the tapped comment, identified by
        // its post id and comment id as strings.
        commentDialog = new CommentDialog(context, false);
        commentDialog.globalId = String.valueOf(commentBean.communityPostId);
        commentDialog.commentId = String.valueOf(commentBean.id);
        commentDialog.isMyPost = true;
        // Deleting from the dialog only calls the subclass's upDate. Any reload of
        // commentBeanslist is left to that method.
        commentDialog.setDelete(new CommentDialog.OndeleteListener() {
            @Override
            public void delete() {
                upDate();
            }
        });
        commentDialog.show();
    }

    private ReplyDialog replyDialog;

    private void showReplyDialog(final CommentBean commentBean) {
        replyDialog = new ReplyDialog(context, new ReplyDialog.OnFinshListener() {
            @Override
            public void finish() {
                //刷新
                commentBean.replyCount += 1;
                // The reply count is raised locally before rebinding. The row's label then moves
                // from 回复 to 1回复, and later taps open the thread instead of a new reply.
                notifyDataSetChanged();
            }
        });
        replyDialog.globalId = String.valueOf(commentBean.communityPostId);
        replyDialog.commentId = String.valueOf(commentBean.id);
        replyDialog.isMyPost = true;
        replyDialog.show();
    }

    /**
     * This field has the type of the interface below and shares its name. It may stay null, in
     * which case check-more taps are ignored.
     */
    public DetailsAdapter.setCheckMoreOnListener setCheckMoreOnListener;

    public interface setCheckMoreOnListener {
        void checkmore();
    }


    /**
     * Called after a comment is deleted from CommentDialog.
     */
    abstract public void upDate();
}

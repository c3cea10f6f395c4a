/*
 * Shows the replies to one post as a vertical list that supports pull-to-refresh and load-more,
 * ten replies per page, and lets a logged-in user add a reply through CommentDialog. postId comes
 * from the activity intent and goes with every query and post. Writing a reply may first upload a
 * picked image; post() then sends the comment and, on success, closes the dialog and reloads page
 * 1. refreshData keeps pageIndex as the paging state shared by refresh, load-more, the reload
 * button and the adapter's upDate callback.
 */
package com.example.community.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.listener.OnHttpUpLoadQiNiuListener;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.model.me.MeBiz;
import com.android.jsbcmasterapp.utils.Configs;
import com.android.jsbcmasterapp.utils.ToastUtils;
import com.android.jsbcmasterapp.utils.Utils;
import com.android.jsbcmasterapp.utils.ViewTool;
import com.example.community.R;
import com.example.community.adapter.DetailsAdapter;
import com.example.community.model.CommentBean;
import com.example.community.model.biz.CommunityBiz;
import com.example.community.util.CommentUtil;
import com.example.community.view.CommentDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * dialog holds the single open CommentDialog, so image-picker results in onActivityResult reach
 * the dialog the user is typing in.
 */
public class DetailsListFragment extends BaseFragment {

    private int pageIndex;
    private View viewNoNet;
    private View noData;
    private DetailsAdapter adapter;
    private XRecyclerView recyclerview;
    private int postId;
    private CommentDialog dialog;

    /**
     * Besides returning the layout id, puts a fixed 18sp dark title in the toolbar centre and
     * shows the divider line when the base class provides one.
     */
    @Override
    protected int getLayoutId() {
        standToolBarCenter();
        TextView textView = new TextView(getActivity());
        textView.setText("回复");
        textView.setTextColor(Color.parseColor("#010101"));
        textView.setTextSize(18);
        addBarCenter(textView);
        if (view_line != null) {
            view_line.setVisibility(View.VISIBLE);
        }
        return Res.getLayoutID("comm_details_fragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // postId must be read before initData, whose first refreshData sends it.
        getIntent();
        initView(view);
        initData();
        // Set while the screen is open so the calling screen receives it when this one finishes.
        getActivity().setResult(Activity.RESULT_OK);
    }

    public void getIntent() {
        // A missing extra gives 0. With postId 0, comment() skips the image handling and posts
        // text only, and queries are sent for post 0.
        postId = getActivity().getIntent().getIntExtra("postId", 0);
    }

    private void initView(View view) {
        viewNoNet = getView(view, Res.getWidgetID("view_no_net"));
        View llSmallIcons = getView(view, Res.getWidgetID("ll_small_icons"));
        // The small-icons row of the shared input layout is not used here.
        llSmallIcons.setVisibility(View.GONE);
        getView(view, Res.getWidgetID("view_input")).setOnClickListener(this);
        getView(view, Res.getWidgetID("ll_no_net")).setVisibility(View.VISIBLE);
        getView(view, Res.getWidgetID("tv_reload")).setOnClickListener(this);
        noData = getView(view, Res.getWidgetID("ll_no_data"));
        recyclerview = (XRecyclerView) getView(view, Res.getWidgetID("recyclerview"));
        ViewTool.setListviewStyleVertical(getActivity(), recyclerview);
        // The adapter's upDate callback reloads from page 1, so a change made from a row rebuilds
        // the whole list.
        adapter = new DetailsAdapter(getActivity()) {
            @Override
            public void upDate() {
                refreshData(false);
            }
        };
        recyclerview.setAdapter(adapter);
    }

    private void initData() {
        // Loads before the listener is attached. That first request is a plain refresh and ends
        // with refreshComplete.
        refreshData(false);
        recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshData(false);
            }

            @Override
            public void onLoadMore() {
                refreshData(true);
            }
        });
    }

    private void comment() {
        // Any previous dialog is closed before a new one replaces the reference, so only one
        // dialog is tracked.
        closeDialog(dialog);
        dialog = new CommentDialog(getActivity(), new CommentUtil.OnCommDialogListener() {
            @Override
            public void setData(String text, String imagePath) {
                //去发布
                if (postId != 0) {
                    List<String> img = new ArrayList<>();
                    // A non-empty path that is not a .gif is uploaded through MeBiz first and
                    // posted with the returned result. For example, "a.jpg" is uploaded, while
                    // "a.gif" is posted as its local path without an upload.
                    if (!TextUtils.isEmpty(imagePath) && !imagePath.endsWith(".gif")) {
                        MeBiz.getInstance().upLoadImageQiNiu(getActivity(), 1, imagePath, "", "", "", new OnHttpUpLoadQiNiuListener<String>() {
                            @Override
                            public void onResult(int code, String message, String fileHash, String fileKey, String fileName, String result) {
                                // On a failed upload the message is shown and nothing is posted;
                                // the dialog stays open.
                                if (code == 200) {
                                    img.add(result);
                                    post(text, img);
                                } else {
                                    ToastUtils.showLong(getActivity(), message);
                                }
                            }

                            @Override
                            public void onProgress(double percent) {
                            }

                        });
                    } else {
                        if (!TextUtils.isEmpty(imagePath)) {
                            img.add(imagePath);
                            post(text, img);
                        } else {
                            // No image picked: the comment is posted with an empty image list.
                            post(text, new ArrayList<String>());
                        }
                    }
                } else {
                    post(text, new ArrayList<String>());
                }
            }

        });
        dialog.show();
    }

    private void post(String content, List<String> img) {
        // The username falls back to null when none is stored, and the portrait to an empty string
        // when no user info is loaded.
        String userName = Utils.obtainData(getActivity(), "username", null);
        String userPortrait = MyApplication.userInfoBean != null ? MyApplication.userInfoBean.userPortrait : "";
        CommunityBiz.getInstance().postComment(getActivity(), content, 0, img, userName, userPortrait, postId, new OnHttpRequestListener<BaseBean>() {
            @Override
            public void onResult(int code, String info, BaseBean beans) {
                // Success closes the dialog and reloads page 1 so the new reply appears; the
                // server's info text is shown whatever the code.
                if (code == 200) {
                    closeDialog(dialog);
                    refreshData(false);
                }
                ToastUtils.showShort(getActivity(), info);
            }
        });
    }

    private void refreshData(final boolean isMore) {
        List<CommentBean> commentBeanslist = adapter.commentBeanslist;
        // Load-more advances the page only when a list is already held; with no list it starts
        // again at page 1. For example, with pages 1–3 shown, load-more requests page 4.
        if (isMore && commentBeanslist != null) {
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        // A refresh during a load-more starts again at page 1, so the load-more's late answer is
        // dropped and the list is the refresh's.
        final int page = pageIndex;
        CommunityBiz.getInstance().queryCommentsList(getActivity(), pageIndex,
                10, 1, postId, new OnHttpRequestListener<List<CommentBean>>() {
                    @Override
                    public void onResult(int code, String info, List<CommentBean> commentBeans) {
                        // The stale load-more still ends the loading indicator, so the list does
                        // not stay stuck in its loading state.
                        if (isMore && page != pageIndex) {
                            recyclerview.loadMoreComplete();
                            return;
                        }
                        if (code == 200) {
                            if (commentBeans != null && commentBeans.size() > 0) {
                                viewNoNet.setVisibility(View.GONE);
                                noData.setVisibility(View.GONE);
                                // Page 1 replaces the adapter's list with the response list; any
                                // later page is appended to the list already held.
                                if (pageIndex == 1) {
                                    adapter.commentBeanslist = commentBeans;
                                } else {
                                    adapter.commentBeanslist.addAll(commentBeans);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty first page clears the list and shows the empty state;
                                // an empty later page keeps the items on screen.
                                if (pageIndex == 1) {
                                    adapter.commentBeanslist = null;
                                    adapter.notifyDataSetChanged();
                                }
                                if (adapter.commentBeanslist == null) {
                                    noData.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // A failed request shows the no-network view only when nothing is on
                            // screen; replies already shown stay visible.
                            if (adapter.commentBeanslist == null) {
                                viewNoNet.setVisibility(View.VISIBLE);
                            }
                        }
                        // A load-more that brought nothing asks for the same page next time.
                        if (isMore && (code != 200 || commentBeans == null || commentBeans.isEmpty())) {
                            // For example, page 4 comes back empty and pageIndex returns to 3, so
                            // the next load-more asks for page 4 again.
                            pageIndex--;
                        }
                        // Exactly one of the two completion calls runs, matching the kind of
                        // request, so the indicator that started is the one that ends.
                        if (isMore) {
                            recyclerview.loadMoreComplete();
                        } else {
                            recyclerview.refreshComplete();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        if (vId == R.id.view_input) {
            // The comment dialog opens only when Configs.isLogin returns true for this activity
            // and request code 200.
            if (Configs.isLogin(getActivity(), 200)) {
                comment();
            }
        } else if (vId == R.id.tv_reload) {
            // The reload link restarts from page 1.
            refreshData(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 1 carry the picked image paths under "select_result" into the
        // open dialog; with no dialog, or no data, they are ignored.
        if (dialog != null && requestCode == 1) {
            if (data != null) {
                ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
                dialog.setImageList(pathList);
            }
        }
    }

}

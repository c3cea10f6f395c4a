package com.android.jsbcmasterapp.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;

/**
 * Base of the app's pages: a title bar (linear_bar: back, centre, right; view_line under it) above
 * the page's own layout from getLayoutId(). getLayoutId() runs once the bar exists, so pages fill
 * the bar there.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * True for a page inside tabs or a side menu: no back button.
     */
    public boolean is_tab_or_slidemenu = true;
    /**
     * Whether the line under the title bar shows from the start (pages may show it later).
     */
    public boolean isNeedTopLine = false;
    /**
     * The host module this page belongs to, and its style.
     */
    public String moduleName;
    public String style;

    /**
     * The root: the bar and the page's layout.
     */
    protected View view;
    public View linear_bar;
    public View view_line;
    /**
     * The tv_title of the view put in the bar's centre, if it has one.
     */
    public TextView tv_title;

    private TextView tvBack;
    private ViewGroup barCenter;
    private ViewGroup barRight;
    private Dialog loadingDialog;

    /**
     * The page's layout; 0 for a page that builds its own view.
     */
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(Res.getLayoutID("base_fragment"), container, false);
        linear_bar = view.findViewById(Res.getWidgetID("linear_bar"));
        view_line = view.findViewById(Res.getWidgetID("view_line"));
        tvBack = view.findViewById(Res.getWidgetID("tv_bar_back"));
        barCenter = view.findViewById(Res.getWidgetID("ll_bar_center"));
        barRight = view.findViewById(Res.getWidgetID("ll_bar_right"));
        view_line.setVisibility(isNeedTopLine ? View.VISIBLE : View.GONE);
        tvBack.setVisibility(is_tab_or_slidemenu ? View.GONE : View.VISIBLE);
        tvBack.setOnClickListener(this);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            inflater.inflate(layoutId, (ViewGroup) view.findViewById(Res.getWidgetID("base_content")), true);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        dismissLoading();
        super.onDestroyView();
    }

    public <T extends View> T getView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    /**
     * Centres the bar's title in the bar.
     */
    public void standToolBarCenter() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) barCenter.getLayoutParams();
        params.removeRule(RelativeLayout.RIGHT_OF);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        barCenter.setLayoutParams(params);
    }

    public void addBarCenter(View child) {
        barCenter.addView(child);
        TextView title = child.findViewById(Res.getWidgetID("tv_title"));
        if (title != null) {
            tv_title = title;
        }
    }

    public void addBarRight(View child) {
        barRight.addView(child);
    }

    /**
     * The bar's back button: closes the screen.
     */
    public void onBackPress() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Res.getWidgetID("tv_bar_back")) {
            onBackPress();
        }
    }

    /**
     * A modal "working" dialog with that text, until dismissLoading().
     */
    public void showLoading(Context context, int stringId) {
        dismissLoading();
        View content = LayoutInflater.from(context).inflate(Res.getLayoutID("base_loading_dialog"), null);
        ((TextView) content.findViewById(Res.getWidgetID("tv_loading"))).setText(stringId);
        loadingDialog = new Dialog(context, Res.getStyleID("LoadingDialog"));
        loadingDialog.setContentView(content);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void dismissLoading() {
        closeDialog(loadingDialog);
        loadingDialog = null;
    }

    public void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

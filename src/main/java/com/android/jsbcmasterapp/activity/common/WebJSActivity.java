/*
 * Shows one web page whose address comes from the "url" extra; with no url the view stays blank.
 * Clicked links load inside the view through a plain WebViewClient, and page titles are copied to
 * the bar. Both the bar's back icon and the system back step back through the view's history
 * before leaving the screen.
 */
package com.android.jsbcmasterapp.activity.common;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseCompatActivity;

/**
 * A web page, with JavaScript on, for the "url" extra (for example the user's level page). Links
 * open in the same page, the bar shows the page's title, and back first goes back in the page's
 * history.
 */
public class WebJSActivity extends BaseCompatActivity {
    private WebView webView;
    private TextView tvTitle;

    @Override
    protected int getContentViews() {
        return Res.getLayoutID("activity_web_js");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(Res.getWidgetID("tv_title"));
        webView = (WebView) findViewById(Res.getWidgetID("web_view"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Without a WebViewClient, clicked links would be handed to another app instead of loading
        // here.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Called each time a loaded page reports its title, so the bar follows navigation.
                tvTitle.setText(title);
            }
        });
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initListener() {
        findViewById(Res.getWidgetID("iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView before the activity itself is destroyed.
        webView.destroy();
        super.onDestroy();
    }
}

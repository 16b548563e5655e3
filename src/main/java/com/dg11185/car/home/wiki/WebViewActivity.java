/*
 * Displays a web page in a WebView, with a loading bar and back navigation through the page
 * history. The title comes from the action_name extra and the page from action_url; action_content
 * is only passed on to sharing together with the name and URL. The share button in the title bar
 * is shown only when the webViewMode extra equals WEBVIEW_WIKI_DETAIL.
 */
package com.dg11185.car.home.wiki;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.util.ShareUtil;

/**
 * 网页：标题为 action_name，打开 action_url；百科详情（webViewMode 为 WEBVIEW_WIKI_DETAIL）可把
 * 文章标题 action_content 和链接分享出去
 */
public class WebViewActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    public static final String WEBVIEW_WIKI_DETAIL = "WEBVIEW_WIKI_DETAIL";

    private WebView webView;
    private ProgressBar progressBar;
    private String name, content, url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = getIntent().getStringExtra("action_name");
        content = getIntent().getStringExtra("action_content");
        url = getIntent().getStringExtra("action_url");

        ((TextView) findViewById(R.id.title_bar_title)).setText(name);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        // equals is called on the constant, so a missing mode extra is simply null and leaves the
        // share button hidden.
        if (WEBVIEW_WIKI_DETAIL.equals(getIntent().getStringExtra("webViewMode"))) {
            ImageView share = (ImageView) findViewById(R.id.title_bar_action_image);
            share.setImageResource(R.drawable.ic_user_share);
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(this);
        }

        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        webView = (WebView) findViewById(R.id.web_view);
        // JavaScript is turned on for every page loaded in this view.
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar shows while a page loads and hides at 100, so each new navigation inside
                // the view shows it again.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history; the activity closes only when no earlier page is
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_action_image:
                // Shares the stored name, content and url; content is null when that extra was not
                // passed.
                new ShareUtil(this, name, content, url).share();
                break;
            case R.id.title_bar_return:
                finish();
                break;
        }
    }
}

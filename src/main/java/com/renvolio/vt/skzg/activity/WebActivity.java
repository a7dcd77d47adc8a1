/*
 * Shows one web page whose address comes from the launching intent's "url" extra, and closes at
 * once if that extra is not a valid string. initData sets up the WebView only when a URL exists,
 * then loads it. The chrome client drives the progress bar and copies the page's own title into
 * the screen title. The view client keeps every followed link inside the same WebView. A refresh
 * reloads the current page, and the back key steps back through the WebView history before the
 * activity handles it.
 */
package com.renvolio.vt.skzg.activity;

import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.util.ValidatorUtil;

/**
 * 类说明：网页（协议、资讯、广告、支付成功页等），extra "url"
 */
public class WebActivity extends BaseActivity {
    private WebView webView;
    private String url;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void initData() {
        showBackImgLeft();
        url = getIntent().getStringExtra("url");
        // Settings and clients are installed only after a valid URL is found; otherwise the
        // activity finishes without touching the WebView.
        if (ValidatorUtil.isValidString(url)) {
            initWebViewSetting();
            webView.loadUrl(url);
        } else {
            finish();
        }
    }

    /**
     * 功能说明：初始化WEBVIEW设置
     */
    private void initWebViewSetting() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // showBar runs on every progress tick, so the bar comes back for each new
                // navigation; closeBar runs once progress reaches 100.
                showBar();
                if (newProgress >= 100) {
                    closeBar();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // 标题取网页自己的标题
                setTitleText(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link into this same view and returning true keeps navigation inside
                // the WebView, so those pages join the history that onKeyDown walks back through.
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
    }

    @Override
    protected void loadData(boolean isRefresh) {
        // isRefresh is not read; every call reloads whatever page is currently shown.
        webView.reload();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先在网页里后退
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // The back key is consumed only while the WebView has history; otherwise it goes to
            // the superclass.
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Cordova screen that opens the URL passed in the WebUrlData extra, under a title bar with a back
 * button and a thin progress bar. onCreate builds the views, then installs settings and clients,
 * then loads the page. This order is needed because initSetting and initData both use the appView
 * that initView assigns. The last started URL is saved and reloaded on recreation, falling back to
 * the passed URL.
 */
package com.galsara.el;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldevan.elearning.R;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class WebUrlActivity extends BaseCorodvaActivity {
    /**
     * Key for the saved URL; initData reads the same literal.
     */
    private final String BULENAME = "lastUrl";
    /**
     * Set on each page start; empty until then.
     */
    private String lastUrl = "";
    /**
     * The weburl from the intent, and loadLastUrl's fallback.
     */
    private String firstPage;
    private ProgressBar progressbar;
    private TextView web_titile;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_url);
        initView();
        initSetting();
        initData(savedInstanceState);
    }

    private void initView() {
        // The view is kept only as Cordova's appView.
        CordovaWebView main_webview = (CordovaWebView) findViewById(R.id.main_webview);
        web_titile = (TextView) findViewById(R.id.web_titile);
        appView = main_webview;

        findViewById(R.id.btn_map_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Calling overridePendingTransition(0, 0) right after finish removes the closing
                // animation.
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // Horizontal bar 10 px tall, added as a child of the web view itself.
        progressbar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 10));
        progressbar.setProgressDrawable(getResources().getDrawable(
                R.drawable.webview_progress_bar));

        appView.addView(progressbar);
    }

    private void initData(Bundle savedInstanceState) {

        // The WebUrlData bundle must be present; a null or empty title shows as blank text.
        Bundle bundle = getIntent().getBundleExtra("WebUrlData");
        String title = bundle.getString("title");
        firstPage = bundle.getString("weburl");
        bundle.getString("functionName");

        web_titile.setText(TextUtils.isEmpty(title) ? "" : title);
        // A fresh start loads weburl; recreation reloads the saved URL, or weburl when none was
        // saved.
        if (savedInstanceState == null) {
            appView.loadUrl(firstPage);
        } else {
            lastUrl = (String) savedInstanceState.get("lastUrl");
            loadLastUrl(lastUrl, appView);
        }
    }

    private void initSetting() {
        setting(appView.getSettings());
        // The replacement client records each started URL for onSaveInstanceState.
        appView.setWebViewClient(new CordovaWebViewClient(WebUrlActivity.this, appView) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                lastUrl = url;

            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

        });

        appView.setWebChromeClient(new MWebChromeClient());
    }

    class MWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (consoleMessage.message().contains("Uncaught ReferenceError")) {

            }
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again and sets its progress, so a
            // later load brings it back. For example, 40 fills it to 40 of the default maximum of
            // 100.
            if (newProgress == 100) {
                progressbar.setVisibility(View.GONE);
            } else {
                if (progressbar.getVisibility() == View.GONE)
                    progressbar.setVisibility(View.VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Some settings are applied twice; for the layout algorithm, the later NARROW_COLUMNS call is
     * the one in effect.
     */
    @SuppressWarnings("deprecation")
    private void setting(WebSettings webSettings) {
        // 是否可以在webView中用javascript打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置html使用windows的宽高
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Zoom is supported, but the on-screen zoom buttons stay hidden.
        webSettings.setDisplayZoomControls(false);
        // 是否在webView中执行javascript
        webSettings.setJavaScriptEnabled(true);
        // 设置是否允许webView使用File协议
        webSettings.setAllowFileAccess(true);
        // 设置WebView是否支持使用屏幕控件或手势进行缩放
        webSettings.setSupportZoom(true);
        // 是否使用overview mode加载页面
        webSettings.setLoadWithOverviewMode(true);
        //适应内容大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    /**
     * A null or empty saved URL loads firstPage.
     */
    private void loadLastUrl(String lastUrl, CordovaWebView main_webview) {
        if (TextUtils.isEmpty(lastUrl)) {
            main_webview.loadUrl(firstPage);
        } else {
            main_webview.loadUrl(lastUrl);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the last started URL for recreation.
        savedInstanceState.putString(BULENAME, lastUrl);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate on recreation, so the saved URL is loaded again through loadLastUrl.
        lastUrl = (String) savedInstanceState.get(BULENAME);
        loadLastUrl(lastUrl, appView);
    }
}

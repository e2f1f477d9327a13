/*
 * Fullscreen, landscape-locked Cordova activity that shows one web page with a thin progress bar
 * on top of it. onCreate must run initView first, because it installs the layout's CordovaWebView
 * as appView, before initSetting configures that view and initData loads the start URL from the
 * intent. The web view client records each page that starts loading in lastUrl. That value is
 * written to the saved state and read back when the activity is recreated, so the user returns to
 * the last page rather than the first one.
 */
package com.galsara.el.util;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsara.el.BaseCorodvaActivity;
import com.eldevan.elearning.R;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class HorizontalActivity extends BaseCorodvaActivity {
    private RelativeLayout mapBar;// 地图显示title
    private TextView web_titile;
    /**
     * Fallback URL from the intent, used when no last URL was saved.
     */
    private String firstPage;// 第一次调用加载的地址
    /**
     * Starts empty, which loadLastUrl treats as "no saved page".
     */
    private String lastUrl = "";// 当前视图的hyperLink
    private final String BULENAME = "lastUrl";// bundle 的 key值
    private ProgressBar progressbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置Activity全屏显示
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_web_url);
        initView();
        initSetting();
        initData(savedInstanceState);

    }

    /**
     * webView 设置
     */
    private void initSetting() {
        // 设置是否显示webview 的缩放按钮，这里默认认为不显示按钮以增大无缝界面
        setting(appView.getSettings());
        // Subclassing Cordova's client keeps its handling while onPageStarted tracks the page
        // currently loading.
        appView.setWebViewClient(new CordovaWebViewClient(this, appView) {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // 保存当前url
                lastUrl = url;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
            }

        });
        appView.setWebChromeClient(new MWebChromeClient());

    }

    class MWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cmsg) {
            cmsg.message().contains("Uncaught ReferenceError");
            return super.onConsoleMessage(cmsg);

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again and sets it. For example,
            // 40 makes the bar visible at 40 percent.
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
     * webView属性设置
     * 
     * @param webSettings
     */
    private void setting(WebSettings webSettings) {

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings
                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // This later call replaces the SINGLE_COLUMN set above, so the layout ends as
        // NARROW_COLUMNS.
        webSettings
                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

    }

    private void initView() {
        /** LOCATE FUNCTION SEGMENT */
        CordovaWebView main_webview = (CordovaWebView) findViewById(R.id.main_webview);
        mapBar = (RelativeLayout) findViewById(R.id.mapBar);
        mapBar.setVisibility(View.GONE);// 隐藏 标题

        web_titile = (TextView) findViewById(R.id.web_titile);
        appView = main_webview;

        findViewById(R.id.btn_map_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // overridePendingTransition must follow finish to switch off the exit
                        // animation.
                        finish();
                        // 设置界面切换效果
                        overridePendingTransition(0, 0);
                    }
                });

        // Horizontal bar, full width and 10 pixels high, added as a child of appView so it sits
        // over the page.
        progressbar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleHorizontal);
        // 设置进度条的形式为horizontal
        progressbar
                .setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, 10));
        // 自定义进度条样式

        progressbar.setProgressDrawable(getResources()
                .getDrawable(R.drawable.webview_progress_bar));

        appView.addView(progressbar);

    }

    /**
     * 功能：初始化数据
     * 
     * @param savedInstanceState
     */
    private void initData(Bundle savedInstanceState) {

        Bundle bundle = getIntent().getBundleExtra("WebUrlData");
        // The launching intent must carry a "WebUrlData" bundle; without it getBundleExtra gives
        // null and this line throws.
        firstPage = bundle.getString("weburl");
        String functionName = bundle.getString("functionName");
        // A fresh start loads the intent URL; a recreated activity loads the URL saved under
        // BULENAME, or firstPage if that is empty.
        if (savedInstanceState == null) {// 当前activity 不因内存不足被回收

            appView.loadUrl(firstPage);
        } else {
            lastUrl = (String) savedInstanceState.get(BULENAME);
            loadLastUrl(lastUrl, appView);
        }

    }

    /**
     * 功能:加载当前url
     * 
     * @param webUrl
     * @param main_webview
     */
    private void loadLastUrl(String webUrl, CordovaWebView main_webview) {
        // Both null and "" fall back to firstPage.
        if (TextUtils.isEmpty(webUrl)) {
            main_webview.loadUrl(firstPage);
        } else {
            main_webview.loadUrl(webUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 保存最后一次view中的url
        outState.putString(BULENAME, lastUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        lastUrl = (String) savedInstanceState.get(BULENAME);
        // 加载当前url
        loadLastUrl(lastUrl, appView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so landscape is requested again if anything changed the
        // orientation; the call is skipped when the activity is already landscape.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
        }
    }

}

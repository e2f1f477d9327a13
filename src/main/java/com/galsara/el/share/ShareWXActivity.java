/*
 * Shares the title, description, page link and image link from the "shareBundle" extra through
 * WXShareAction, using the application context. It then closes at once without setting a layout of
 * its own.
 */
package com.galsara.el.share;

import android.app.Activity;
import android.os.Bundle;

/**
 * 分享页：按 "shareBundle" 一键分享（与 WXShareAction 相同），随后关闭
 */
public class ShareWXActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("shareBundle");
        WXShareAction share = new WXShareAction();
        share.context = getApplicationContext();
        share.showShare(bundle.getString("title"), bundle.getString("description"),
                bundle.getString("webpageUrl"), bundle.getString("imageUrl"));
        finish();
    }
}

/*
 * Cordova plugin that, for the action "action_wxshare", reads a title, description, page URL and
 * image URL from the first argument and opens the ShareSDK one-key share panel with them. execute
 * stores the call's callback and the application context in fields, then hands the four strings to
 * showShare. showShare fills an OnekeyShare, adds a copy-link button and reports the outcome only
 * as toasts. startShareActivity is a separate path that passes the same fields in a Bundle to
 * ShareWXActivity; execute builds such a Bundle but calls showShare instead.
 */
package com.galsara.el.share;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.galsara.el.util.ToastUtils;
import com.galsara.el.util.LogTracker;
import com.imagepicker.R;

import java.util.HashMap;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 微信分享号插件
 * 
 */
public class WXShareAction extends CordovaPlugin {
    /** Function Code */
    private static final Object ACTION_CODE = "action_wxshare";
    /**
     * Request code for startShareActivity; the share activity's result returns to the host
     * activity with code 4.
     */
    private final int SHARE_FHINSHED = 4;// 分享结束
    private CallbackContext callbackContext;
    Context context;

    @Override
    public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        // Application context, reused for toasts, resources, the clipboard and showing the panel;
        // it is refreshed on every call.
        context = cordova.getActivity().getApplicationContext();
        this.callbackContext = callbackContext;
        // ACTION_CODE is typed Object, but String.equals still matches it by content.
        if (action.equals(ACTION_CODE)) {
            JSONObject obj = args.optJSONObject(0);
            if (obj != null) {
                String title = obj.optString("title");
                // Only title is optional, since optString gives "" when it is absent; a missing
                // description, webpageUrl or imageUrl makes getString throw JSONException out of
                // execute.
                String description = obj.getString("description");
                String webpageUrl = obj.getString("webpageUrl");
                String imageUrl = obj.getString("imageUrl");
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("description", description);
                bundle.putString("webpageUrl", webpageUrl);
                bundle.putString("imageUrl", imageUrl);
                LogTracker.traceE("imageUrl::" + imageUrl);
                this.showShare(title, description, webpageUrl, imageUrl);
            }

            // True whenever the action matches, even with no object at args[0], so Cordova treats
            // the call as handled.
            result = true;
        }
        return result;
    }

    private void startShareActivity(Bundle extras) {
        Intent intent = new Intent(cordova.getActivity().getApplicationContext(),
                ShareWXActivity.class);
        intent.putExtra("shareBundle", extras);
        intent.setPackage(cordova.getActivity().getApplicationContext()
                .getPackageName());
        cordova.getActivity().startActivityForResult(intent, SHARE_FHINSHED);
    }

    void showShare(String title, String description, String webpageUrl,
            String imageUrl) {

        final OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        // 标题
        oks.setTitle(title + "");
        // 标题链接
        oks.setTitleUrl(webpageUrl);
        // 描述
        oks.setText(description);
        // A path containing /sdcard/ is shared as a local file and anything else as a remote image
        // URL; a null imageUrl sets neither. Example: "/sdcard/a.jpg" goes to setImagePath.
        if (imageUrl != null && imageUrl.contains("/sdcard/")) {
            oks.setImagePath(imageUrl);
        } else if (imageUrl != null) {
            oks.setImageUrl(imageUrl);
        }
        // 点击链接
        oks.setUrl(webpageUrl);
        // 评论
        oks.setComment(description);
        // 站点
        oks.setSite(context.getString(R.string.app_name));
        // 站点链接
        oks.setSiteUrl(webpageUrl);

        Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(),
                com.eldevan.elearning.R.drawable.icon_copy_link);
        String label = "复制链接";
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                // Above Honeycomb (API 11) the content clipboard class is used, and at or below it
                // the older text clipboard class; both copy webpageUrl as plain text.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager cmb = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(webpageUrl);
                    ToastUtils.showTextToast(context, "复制成功");
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(webpageUrl);
                    ToastUtils.showTextToast(context, "复制成功");
                }
            }
        };
        oks.setCustomerLogo(enableLogo, label, listener);

        // Each callback only shows a toast; the error toast appends the throwable's message.
        oks.setCallback(new PlatformActionListener() {

            public void onError(Platform platform, int action, Throwable t) {
                ToastUtils.showTextToast(context, "分享失败啊" + t.getMessage());
            }

            public void onComplete(Platform platform, int action,
                    HashMap<String, Object> res) {
                ToastUtils.showTextToast(context, "分享成功");
            }

            public void onCancel(Platform platform, int action) {
                ToastUtils.showTextToast(context, "取消分享");
            }
        });

        oks.show(context);

    }

}

// Stand-in for Apache Cordova 2.x (the host that loads this hybrid app; not served): hands a plugin's
// result to the page as the bridge does, through cordova.callbackFromNative.
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public void sendPluginResult(PluginResult result) {
        final String js = "javascript:cordova.callbackFromNative('" + callbackId + "',"
                + (result.getStatus() == PluginResult.Status.OK) + "," + result.getStatus().ordinal() + ","
                + result.getMessage() + "," + result.getKeepCallback() + ")";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }
}

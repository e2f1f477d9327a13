/*
 * Answers "action_unique" synchronously inside execute. It sends the value of AppUtils.getOnlySign
 * as one OK result and returns false for any other action.
 */
package com.galsara.el.map;

import android.content.Context;

import com.galsara.el.util.AppUtils;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Returns AppUtils.getOnlySign(context) to the JS side as an OK result for "action_unique".
 */
public class UniqueAction extends CordovaPlugin {
    private static final Object ACTION_CODE = "action_unique";
    private CallbackContext callbackContext;
    private Context context;
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean isFlag = false;
        context = cordova.getActivity().getApplicationContext();
        this.callbackContext = callbackContext;
        if (action.equals(ACTION_CODE)) {
            String sign = AppUtils.getOnlySign(context);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, sign);
            // Keeps the JavaScript callback registered after this result, so the same
            // callbackContext could still deliver later results.
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
            isFlag = true;
        }
        return isFlag;
    }
}

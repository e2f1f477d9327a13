/*
 * Opens the native MapActivity for "action_map". It reads destination, which is required, and
 * jsessionid, which is optional, from the first argument and passes both inside a Bundle under the
 * "mapData" extra.
 */
package com.galsara.el.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapAction extends CordovaPlugin {
    //私有变量
    private static final Object ACTION_CODE = "action_map";
    private Context context;
    private CallbackContext callbackContext;
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean isFlag = false;
        context = cordova.getActivity().getApplicationContext();
        this.callbackContext = callbackContext;
        if (action.equals(ACTION_CODE)) {
            // With no object at index 0, execute returns false. A missing "destination" throws
            // JSONException, while a missing "jsessionid" becomes "" through optString.
            JSONObject obj = args.optJSONObject(0);
            if (obj != null) {
                String destination = obj.getString("destination");
                String jsessionid = obj.optString("jsessionid");
                startMapActivity(destination, jsessionid);
                isFlag = true;
            }
        }
        return isFlag;
    }

    private void startMapActivity(String destination, String jsessionid) {
        // Started through the activity rather than the application context, so no new-task flag is
        // needed.
        Intent intent = new Intent(cordova.getActivity().getApplicationContext(), MapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("destination", destination);
        bundle.putString("jsessionid", jsessionid);
        // The values sit in a nested Bundle, so the receiver has to read the "mapData" bundle
        // extra rather than plain string extras.
        intent.putExtra("mapData", bundle);
        // Restricts the intent to this app's own package.
        intent.setPackage(cordova.getActivity().getApplicationContext().getPackageName());
        cordova.getActivity().startActivity(intent);
    }
}

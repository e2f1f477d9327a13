/*
 * Cordova plugin that opens DownloadManagerActivity from script. For the "action_download" action
 * it reads the first argument object, copies its jsessionid and abcd strings into a Bundle and
 * starts the activity with that Bundle as the actionData extra.
 */
package com.galsara.el.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAction extends CordovaPlugin{
    
    
    private Context context;
    private CallbackContext callbackContext;
    
    private static final Object ACTION_CODE = "action_download";
    

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.context = cordova.getActivity().getApplicationContext();
        this.callbackContext = callbackContext;
        // String.equals accepts the Object constant and matches when it holds the same text; any
        // other action returns false.
        if(action.equals(ACTION_CODE)){
            JSONObject o = args.optJSONObject(0);
            if(null != o){
                // getString throws JSONException when a key is missing, and that leaves execute;
                // an empty abcd returns false instead.
                String jsessionid = o.getString("jsessionid"); 
                String abcd = o.getString("abcd");
                if(TextUtils.isEmpty(abcd)){
                    return false;
                }
                
                Bundle bundle = new Bundle();
                bundle.putString("abcd", abcd);
                bundle.putString("jsessionid", jsessionid);
                openDownloadManager(bundle);
            }
            // Returns true even when the first argument is not an object, though nothing is opened
            // then.
            return true;
        }
        return false;
    }

    private void openDownloadManager(Bundle bundle) {
              
        Intent intent = new Intent(this.cordova.getActivity().getApplicationContext(), DownloadManagerActivity.class);
        intent.putExtra("actionData", bundle);
        // Limits the intent to this app's own package.
        intent.setPackage(this.cordova.getActivity().getApplicationContext().getPackageName());
        this.cordova.getActivity().startActivity(intent); 
       };
    
    

}

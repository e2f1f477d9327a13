/*
 * Cordova plugin that, for "action_weburl", copies title, weburl and functionName from the first
 * argument object into a "WebUrlData" Bundle. It starts WebUrlActivity with that Bundle,
 * restricted to this app's package. It returns true after the launch, and false for other actions
 * or when there is no first object.
 */
package com.galsara.el.weburl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galsara.el.WebUrlActivity;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebUrlAction extends CordovaPlugin {
	private static final Object ACTION_CODE="action_weburl";
	private Context context;
	private CallbackContext callbackContext;
	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		context=this.cordova.getActivity().getApplicationContext();
		this.callbackContext=callbackContext;
		if(action.equals(ACTION_CODE)){
			JSONObject obj=data.optJSONObject(0);
			if(obj!=null){
				// All three keys are required, because getString throws JSONException on a missing
				// key and execute then fails before any launch.
				String title=obj.getString("title");
				String weburl=obj.getString("weburl");
				String functionName = obj.getString("functionName");
				Bundle wBundle=new Bundle();
				wBundle.putString("title", title);
				wBundle.putString("weburl", weburl);
				wBundle.putString("functionName", functionName);
				Intent intent=new Intent(cordova.getActivity().getApplicationContext(),WebUrlActivity.class);
				intent.putExtra("WebUrlData", wBundle);
				intent.setPackage(cordova.getActivity()
						.getApplicationContext().getPackageName());
				cordova.getActivity().startActivity(intent);
				return true;
			}
			return false;
		}
		return false;
	}

}

/*
 * Cordova plugin that, for "action_weburl", copies the weburl and functionName strings from the
 * first argument object into a "WebUrlData" Bundle. It starts HorizontalActivity with that Bundle,
 * restricted to this app's package. It returns true after the launch, and false for other actions
 * or when the first element is not a JSON object.
 */
package com.galsara.el.weburl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galsara.el.util.HorizontalActivity;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HorizontalAction extends CordovaPlugin {
	/**
	 * This is the same action string as WebUrlAction, so which plugin handles a call depends on
	 * the service name each is registered under in Cordova.
	 */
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
				String weburl=obj.getString("weburl");
				String functionName = obj.getString("functionName");
				Bundle wBundle=new Bundle();
				wBundle.putString("weburl", weburl);
				wBundle.putString("functionName", functionName);
				Intent intent=new Intent(cordova.getActivity().getApplicationContext(),HorizontalActivity.class);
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

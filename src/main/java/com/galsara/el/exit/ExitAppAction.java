/*
 * A Cordova plugin that, on "action_exit", logs the action and sets the static flag
 * AppConst.isAppExitOff to true. It does nothing else and never answers the callback.
 */
package com.galsara.el.exit;

import android.content.Context;

import com.galsara.el.AppConst;
import com.galsara.el.util.LogTracker;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 退出APP
 * 
 */
public class ExitAppAction extends CordovaPlugin {

	private static final Object ACTION_CODE = "action_exit";

	private Context context;
	private CallbackContext callbackContext;

	/**
	 * action code;json data;
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		context = cordova.getActivity().getApplicationContext();
		this.callbackContext = callbackContext;
		// Any other action returns false and leaves the exit flag unchanged.
		if (action.equals(ACTION_CODE)) {
			LogTracker.traceE("action_exit");
			AppConst.isAppExitOff = true;
			return true;
		}
		return false;
	}

}

/*
 * Cordova entry point that starts photo capture through CaremaUtils and later hands the result
 * back to JavaScript through the callback kept from the last execute call.
 */
package com.galsara.el.face.idcard;

import android.content.Context;
import android.util.Log;

import com.galsara.el.util.CaremaUtils;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 类描述：获取身份信息
 */
public class CaremaAction extends CordovaPlugin {
	private static final Object ACTION_CODE = "action_carema";
	/**
	 * Static so the static sendResule methods can reach it. Each execute call replaces it, so a
	 * result always goes to the most recent caller.
	 */
	private static CallbackContext callbackContext;
	private Context context;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		context = cordova.getActivity().getApplicationContext();
		this.callbackContext = callbackContext;
		boolean rtn = false;
		// Any other action leaves rtn false, which tells Cordova the action was not handled.
		if (action.equals(ACTION_CODE)) {
			CaremaUtils.takePhotos(cordova.getActivity());
			rtn = true;
		}
		return rtn;
	}

	/**
	 * 传递数据
	 * 
	 * @param info
	 */
	public static void sendResule(String info) {
		Log.i("TAG", "---:" + info);
		// execute must have run first, or callbackContext is still null here.
		callbackContext.success(info);
	}

	/**
	 * 传递数据
	 * 
	 * @param info
	 */
	public static void sendResule(JSONObject info) {
		Log.i("TAG", "---:" + info);
		callbackContext.success(info);
	}
}

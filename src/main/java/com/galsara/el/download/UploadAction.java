/*
 * A Cordova plugin that handles only the "action_upload" action. It copies the "abcd" and
 * "jsessionid" strings from the first argument object into a Bundle and opens
 * DownloadManagerActivity with that Bundle. execute stores the context and the callback but never
 * answers the callback itself.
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

public class UploadAction extends CordovaPlugin {

	private static final Object ACTION_CODE = "action_upload";

	private Context context;
	private CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		context = cordova.getActivity().getApplicationContext();
		this.callbackContext = callbackContext;
		// For any other action it returns false, and Cordova reports that action as invalid.
		if (action.equals(ACTION_CODE)) {
			JSONObject obj = args.optJSONObject(0);
			// If the first argument is missing or is not an object, nothing is launched but true
			// is still returned. getString throws JSONException when either key is absent.
			if (obj != null) {
				String jsessionid = obj.getString("jsessionid");
				String abcd = obj.getString("abcd");
				if (TextUtils.isEmpty(abcd)) {
					return false;
				}
				Bundle bundle = new Bundle();
				bundle.putString("abcd", abcd);
				bundle.putString("jsessionid", jsessionid);
				openDownloadManager(bundle);
			}
			return true;
		}
		return false;
	}

	/**
	 * 跳转到下载管理界面
	 */
	private void openDownloadManager(Bundle bundle) {
		Intent intent = new Intent(cordova.getActivity().getApplicationContext(), DownloadManagerActivity.class);
		// The bundle is nested under "actionData", so the activity must read it with
		// getBundleExtra rather than as top-level extras.
		intent.putExtra("actionData", bundle);
        // setPackage limits delivery of the intent to this app's own package.
        intent.setPackage(cordova.getActivity().getApplicationContext().getPackageName());
		cordova.getActivity().startActivity(intent);
	}

}

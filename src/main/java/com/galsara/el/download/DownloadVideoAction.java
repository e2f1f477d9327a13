/*
 * A Cordova plugin opens the download dialog from the web page. For "action_download_video" it
 * wraps the first argument's chapterList in a JSON object, puts it with abcd and jsessionid into
 * the fragment's arguments, shows DownloadDialogFragment and reports success at once; any other
 * action returns false.
 */
package com.galsara.el.download;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadVideoAction extends CordovaPlugin {
	private Context context;
	private CallbackContext callbackContext;
	/**
	 * Declared as Object but holds a String, so action.equals compares the text.
	 */
	private static final Object ACTION_CODE = "action_download_video";

	@Override
	public boolean execute(String action, JSONArray args,
						   CallbackContext callbackContext) throws JSONException {
		boolean ishandle = false;
		context = cordova.getActivity().getApplicationContext();
		this.callbackContext = callbackContext;
		if (action.equals(ACTION_CODE)) {
			JSONObject obj = args.optJSONObject(0);
			if (obj != null) {
				// An array "[...]" becomes "{'chapterList':[...]}"; an absent key gives an empty
				// string, leaving "{'chapterList':}".
				String chapterList ="{'chapterList':"+obj.optString("chapterList")+"}";
				// Unlike chapterList, a missing abcd or jsessionid makes getString throw
				// JSONException out of execute.
				String abcd = obj.getString("abcd");
				String jsessionid = obj.getString("jsessionid");
				Bundle bundle = new Bundle();
				bundle.putString("chapterList", chapterList);
				bundle.putString("abcd", abcd);
				bundle.putString("jsessionid", jsessionid);
				FragmentManager fm = this.cordova.getActivity()
						.getFragmentManager();
				DownloadDialogFragment dialogFragment = new DownloadDialogFragment();
				dialogFragment.setArguments(bundle);
				dialogFragment.show(fm, "fragment");
				// Success is reported as soon as the dialog is shown, before any download starts.
				callbackContext.success("");
			} else {
				callbackContext.error("缺少参数");
			}
			// The action counts as handled even when the first argument is missing; the page
			// hears the error.
			ishandle = true;
		}

		return ishandle;
	}


}

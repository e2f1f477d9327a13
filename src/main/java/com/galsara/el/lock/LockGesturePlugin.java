/*
 * Acts as a Cordova plugin that turns lock-related action strings from the web layer into native
 * work. Each call to execute first stores the application context and the callback, and then
 * dispatches on the action. Two actions open a lock screen with startActivityForResult: one sets
 * the lock and one logs in with it. Other actions read or clear the "lock" entry in the "SP_ENC"
 * preferences and the matching LockDB row, update that row's image URL, or broadcast a close
 * request. Only the existlock branch replies through the callback.
 */
package com.galsara.el.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.galsara.el.model.ABCDDB;
import com.galsara.el.util.AESUtils;
import com.imagepicker.R;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockGesturePlugin extends CordovaPlugin {

	private CallbackContext callbackContext;
	private Context context;
	private final static String BROADCAST_CLOSELOCK = "com.eldevan.elearning.closelock";

	private static final String ACTION_LOGINLOCK = "action_loginlock";
	private static final String ACTION_SETLOCK = "action_setlock";
	private static final String ACTION_UPDATELOCK = "action_updatelock";
	private static final String ACTION_DELLOCK = "action_dellock";
	private static final String ACTION_EXISTLOCK = "action_existlock";
	
	private static final String ACTION_CLOSELOCK = "action_closelock";
	private static final String ACTION_UPLOADIMAGEURL = "action_uploadimageurl";
	
	

	private static final int SET_LOCK_CLOSE = 5;
	private static final int LOGIN_LOCK_CLOSE = 6;

	/**
	 * Always returns true, so Cordova never sees an action as unknown. An unmatched action does
	 * nothing and never completes its callback.
	 */
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		// The helpers read these fields, so they must be set before the dispatch below.
		context = this.cordova.getActivity().getApplicationContext();
		this.callbackContext = callbackContext;
		if (action.equals(ACTION_SETLOCK)) {
			action_setlock(args);
		} else if (action.equals(ACTION_UPDATELOCK)) {
			action_updatelock(args);
		} else if (action.equals(ACTION_DELLOCK)) {
			action_dellock(args);
		} else if (action.equals(ACTION_EXISTLOCK)) {
			
			boolean existLock = action_existlock(args);
			SharedPreferences sp = context.getSharedPreferences("SP_ENC", Context.MODE_PRIVATE);
			String abcd=sp.getString("abcd", "");
			String photoUrl=sp.getString("photoUrl", "");
			String userSex=sp.getString("userSex", "");
			String name=sp.getString("name", "");
			
			// If no ABCDDB row matches the stored "abcd" value, regname stays "" and is still
			// sent.
			ABCDDB abcddb=new Select().from(ABCDDB.class).where("abcd=?",abcd).executeSingle();
			String regname="";
			if (abcddb!=null) {
				 regname=abcddb.getRegname();
			}
			JSONObject obj=new JSONObject();
			obj.put("regname", regname);
			obj.put("photoUrl", photoUrl);
			obj.put("existlock", existLock);
			// If either decryption throws, neither "userSex" nor "name" is added. The reply still
			// succeeds with only regname, photoUrl and existlock.
			try {
				String userSexString=AESUtils.decryptAES(userSex, "YOUR_16_BYTE_KEY");
				String nameString=AESUtils.decryptAES(name, "YOUR_16_BYTE_KEY");
				obj.put("userSex",userSexString );
				obj.put("name",nameString );
			} catch (Exception e) {
				e.printStackTrace();
			}
			callbackContext.success(obj);
		} else if (action.equals(ACTION_LOGINLOCK)) {
			action_loginlock(args);
		}else if (action.equals(ACTION_CLOSELOCK)) {
			action_closelock();
		}else if (action.equals(ACTION_UPLOADIMAGEURL)) {
			action_uploadimageurl(args);
		}

		return true;
	}

	/**
	 * Missing "userIcon" makes getString throw JSONException out of execute. Every LockDB row with
	 * keyname "lock" gets the new URL, and none is created if none exists.
	 */
	private void action_uploadimageurl(JSONArray args) throws JSONException {
		JSONObject obj = args.optJSONObject(0);
		if (obj != null) {
			String userIcon=obj.getString("userIcon");
			new Update(LockDB.class)
			.set("userimageurl = ?", userIcon)
			.where("keyname = ?", "lock")
			.execute();
		}
		
	}

	/**
	 * The broadcast is limited to this app's package and reaches only receivers that hold the
	 * named permission.
	 */
	private void action_closelock() {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_CLOSELOCK);
		String packagename = this.cordova.getActivity().getApplicationContext()
				.getPackageName();
		intent.setPackage(packagename);
		this.cordova
				.getActivity()
				.sendBroadcast(intent,
						"com.galsara.el.imitatehandler.permission");
	}

	/**
	 * Needs userName, userIcon, successFun and failFun; any missing one throws. A missing title
	 * becomes "" through optString. If the first argument is not an object, nothing opens.
	 */
	private void action_loginlock(JSONArray args) throws JSONException {
		JSONObject obj = args.optJSONObject(0);
		if (obj != null) {
			String title = obj.optString("title");
			String userName = obj.getString("userName");
			String userIcon = obj.getString("userIcon");
			String successFun = obj.getString("successFun");
			String failFun = obj.getString("failFun");
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString("userName", userName);
			bundle.putString("userIcon", userIcon);
			bundle.putString("successFun", successFun);
			bundle.putString("failFun", failFun);
			Intent intent = new Intent(this.cordova.getActivity()
					.getApplicationContext(), LoginLockActivity.class);
			intent.putExtra("LockBundle", bundle);
			String packagename = this.cordova.getActivity()
					.getApplicationContext().getPackageName();
			intent.setPackage(packagename);
			this.cordova.getActivity().startActivityForResult(intent,
					LOGIN_LOCK_CLOSE);
			// The enter animation comes from the library's R and the exit animation from the app's
			// R.
			cordova.getActivity().overridePendingTransition(
					R.anim.bottom_in, com.eldevan.elearning.R.anim.alpha);
		}
	}

	

	/**
	 * The result comes only from the "lock" preference: a missing or empty value means no lock.
	 * The LockDB row lookup does not affect it.
	 */
	private boolean action_existlock(JSONArray args) {
		LockDB lockdb = new Select().from(LockDB.class)
				.where("keyname = ?", "lock").executeSingle();
		SharedPreferences preference = context.getSharedPreferences("SP_ENC",
				Context.MODE_PRIVATE);
		if ("".equals(preference.getString("lock", ""))) {
			return false;
		}
		return true;
	}

	/**
	 * Clears the preference and deletes the row separately, so either one alone is removed if only
	 * it exists. Calling this with no lock set does nothing.
	 */
	private void action_dellock(JSONArray args) {
		SharedPreferences preference = context.getSharedPreferences("SP_ENC",
				Context.MODE_PRIVATE);
		String lock = preference.getString("lock", "");
		SharedPreferences.Editor editor = preference.edit();
		LockDB lockdb = new Select().from(LockDB.class)
				.where("keyname = ?", "lock").executeSingle();
		if (!("".equals(lock))) {
			editor.putString("lock", "");
			editor.commit();
		}
		if (lockdb != null) {
			lockdb.delete();
		}
	}

	/**
	 * Passes isCanBack true, so SettingLockActivity receives permission to go back. Setting a
	 * first lock passes false.
	 */
	private void action_updatelock(JSONArray args) throws JSONException {
		settingLock(args, true);
	}

	private void action_setlock(JSONArray args) throws JSONException {
		settingLock(args, false);
	}

	/**
	 * Uses the same argument rules as action_loginlock, but opens SettingLockActivity with request
	 * code 5 instead of 6, so the activity result can tell the two flows apart.
	 */
	private void settingLock(JSONArray args, boolean isCanBack) throws JSONException {
		JSONObject obj = args.optJSONObject(0);
		if (obj != null) {
			String title = obj.optString("title");
			String userName = obj.getString("userName");
			String userIcon = obj.getString("userIcon");
			String successFun = obj.getString("successFun");
			String failFun = obj.getString("failFun");
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString("userName", userName);
			bundle.putString("userIcon", userIcon);
			bundle.putString("successFun", successFun);
			bundle.putString("failFun", failFun);
			bundle.putBoolean("isCanBack", isCanBack);
			Intent intent = new Intent(this.cordova.getActivity()
					.getApplicationContext(), SettingLockActivity.class);
			intent.putExtra("LockBundle", bundle);
			String packagename = this.cordova.getActivity()
					.getApplicationContext().getPackageName();
			intent.setPackage(packagename);
			this.cordova.getActivity().startActivityForResult(intent,
					SET_LOCK_CLOSE);
			cordova.getActivity().overridePendingTransition(
					R.anim.bottom_in, com.eldevan.elearning.R.anim.alpha);
		}
	}
}

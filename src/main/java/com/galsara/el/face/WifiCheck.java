/*
 * A Cordova plugin that, whatever the action name, builds an "&bssid_ssid&" token for the
 * connected network and looks for it in the lowercased "wifi" list from the first argument. It
 * always answers through success with a JSON object whose "status" is the string "true" or
 * "false". On a match, the object carries the token under "wifi" with the prefix "&wifi:".
 * Otherwise it carries a "msg" naming the current SSID and BSSID.
 */
package com.galsara.el.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.galsara.el.util.LogTracker;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiCheck  extends CordovaPlugin {
	public static  CallbackContext callbackContext;
	public static Context context;
	private WifiInfo wifiInfo; // 获得的Wifi信息
	private WifiManager wifiManager; // Wifi管理器
	
	@SuppressLint("DefaultLocale")
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		context = cordova.getActivity().getApplicationContext();
		WifiCheck.callbackContext = callbackContext;
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		// Removes the double quotes that getSSID puts around a UTF-8 name, so "\"Office\"" becomes
		// Office.
		String ssid = wifiInfo.getSSID().substring(1);
		ssid = ssid.substring(0, ssid.length() - 1);
		String wifistr = "&" + wifiInfo.getBSSID() + "_" + ssid + "&";
		JSONObject obj = args.optJSONObject(0);
		String wifi = obj.getString("wifi").toLowerCase();
		LogTracker.traceE("wifi::" + wifistr);
		JSONObject result = new JSONObject();
		// Both sides are lowercased, so the match ignores case in the MAC address and the SSID.
		if (isOkwifi(wifi, wifistr.toLowerCase())) {
			result.put("wifi", "&wifi:" + wifiInfo.getBSSID() + "_" + ssid + "&");
			result.put("status", "true");
			callbackContext.success(result);
		} else {
			result.put("msg", "请调整现场位置或者链接会场WIFI(ssid：" + ssid + "，bssid："+ wifiInfo.getBSSID() + ")");
			result.put("status", "false");
			// A mismatch is still reported through success; the caller must read "status" rather
			// than depend on the error path.
			callbackContext.success(result);
		}
		return true;
	}
	 
	 /**
	  * A plain substring test: a match anywhere in strWifi counts.
	  */
	 public boolean isOkwifi(String strWifi,String mywifi){ 
		 if (strWifi.indexOf(mywifi) == -1) {
			  return false; 
		 } else{
			 return true; 
			 }
		}
	
	
	/**
	 * msg is only logged; the JavaScript side always receives the fixed text "false" through
	 * error.
	 */
	public static void sendResule(String msg){
		Log.i("TAG","---:"+msg);
		callbackContext.error("false");
	}
}

/*
 * A Cordova plugin that dispatches face and ID-card actions. Several actions launch
 * MegviiActivity, where the "code" extra picks the page to show. checkFace first matches the
 * connected Wi-Fi against an allowed list. saveFace writes a decoded base64 image for a user id,
 * and two further actions test for or delete that user's PNG under ConUtil.externalUrl. The
 * callback is kept in a static field, so the static sendResule overloads can answer the most
 * recent call without an instance: a JSONObject goes to success and a String goes to error.
 */
package com.galsara.el.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.Log;

import com.galsara.el.face.megvii.MegviiActivity;
import com.galsara.el.face.util.ConUtil;
import com.galsara.el.util.LogTracker;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CDVSign extends CordovaPlugin {
	/**
	 * This field is static, so every instance shares it and each execute call overwrites the
	 * callback left by the previous one.
	 */
	public static  CallbackContext callbackContext;
	public static Context context;
	// 进行人脸识别
	private static final Object ACTION_CODE = "action_face";
	private static final String TAG = "RecognitionAction";
	// 我的脸型
	private static final Object ACTION_MYFACE = "action_myface";
	// 注册脸型
	private static final Object ACTION_REGISTERFAVE = "registerFace";
	// 我的证件
	private static final Object ACTION_MYCOLLECT = "registerIDCard";
	// 他的证件
	private static final Object ACTION_YOUCOLLECT = "action_youcollect";
	// 保存脸型
	private static final Object ACTION_SAVEFACE = "saveFace";
	// 验证人脸
	private static final Object ACTION_CHECKFACE = "checkFace";
	// 判断该用户是否本地采集过人脸信息
	private static final Object FILEISEXIST = "action_file_isexist";

	private static final String ACTION_REMOVEIMAGE = "action_removeimage";
	private WifiInfo wifiInfo; // 获得的Wifi信息
	private WifiManager wifiManager; // Wifi管理器
	private String getWifi = "\"sitenet\"";

	private String ceshi = "&ac:ee:06:bc:3d:80_WiFi&";
	private String ziji = "&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&38:22:d6:cf:a6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&6c:E8:73:Fe:0e:d8_parim10&de:53:60:c7:bb:04_are you ok&";
	/**
	 * Holds 0 for the front of the card and 1 for any other side, as chosen by registerIDCard.
	 */
	private int side;
	private String function;

	

	@SuppressLint("DefaultLocale")
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
			throws JSONException {
		context = cordova.getActivity().getApplicationContext();
		// Assigning through this still writes the shared static field.
		this.callbackContext = callbackContext;
		if (action.equals(ACTION_MYCOLLECT)) { // ID识别之后返回
			String biz = args.getString(0);
			// This is an exact text comparison. Only the literal {"card":"front"} with no spaces
			// gives 0; anything else, including {"card": "front"}, gives 1.
			side = biz.equals("{\"card\":\"front\"}") ? 0 : 1;
			Intent intent = new Intent(cordova.getActivity(),
					MegviiActivity.class);
			Log.e("err", args.getString(0)+"%%%%%%%%%%%%%%%%%%%%");
			intent.putExtra("side", side);
			// The "code" extra selects the ID-card scan page, and the side chosen above is passed
			// along with it.
			intent.putExtra("code", MegviiActivity.INTO_IDCARDSCAN_PAGE);
            intent.setPackage(cordova.getActivity().getApplicationContext().getPackageName());
			cordova.getActivity().startActivity(intent);
			JSONObject obj=new JSONObject();
			return true;
		} else if (action.equals(ACTION_CODE)) {
			wifiManager = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			// This branch only reads and logs the connection, and control then reaches the final
			// return false.
			wifiInfo = wifiManager.getConnectionInfo();
			Log.i("TAG", "----getBSSID:" + wifiInfo.getBSSID()
					+ wifiInfo.getSSID());

		} else if (action.equals(ACTION_REGISTERFAVE)) {
			Intent intent = new Intent(cordova.getActivity(),
					MegviiActivity.class);
			intent.putExtra("code", MegviiActivity.INTO_FACE_PAGE);
            intent.setPackage(cordova.getActivity().getApplicationContext().getPackageName());
			cordova.getActivity().startActivity(intent);
			return true;
		} else if (action.equals(ACTION_CHECKFACE)) { // 校验当前WIFI后验证人脸
			wifiManager = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			wifiInfo = wifiManager.getConnectionInfo();
			// getSSID wraps a UTF-8 network name in double quotes, so dropping the first and last
			// characters turns "\"Office\"" into Office.
			String ssid = wifiInfo.getSSID().substring(1);
			ssid = ssid.substring(0, ssid.length() - 1);
			// For example, BSSID aa:bb:cc:dd:ee:ff and SSID Office give
			// "&aa:bb:cc:dd:ee:ff_Office&". The & on each side keeps a match from running across
			// two neighbouring list entries.
			String wifistr = "&" + wifiInfo.getBSSID() + "_" + ssid + "&";
			JSONObject obj = args.optJSONObject(0);
			// Both the list and the token are lowercased, so the case of the MAC hex digits and of
			// the SSID does not affect the match. getString throws JSONException if a key is
			// missing.
			String wifi = obj.getString("wifi").toLowerCase();
			String userid = obj.getString("userid");
			LogTracker.traceE("wifi::" + wifistr);
			try {
				// This diagnostic dump is best-effort; a failure is only logged and the Wi-Fi
				// check still runs.
				ConUtil.saveToSDCard("wifi", "userid:\n" + userid + "\n" + "mywifi:" + "\n" + wifistr + "\n" + "wifi:" + "\n" + wifi);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("TAG", "wifierror:" + e.getMessage().toString());
			}
			// The check passes when the allowed list contains this exact token anywhere in it.
			if (isOkwifi(wifi, wifistr.toLowerCase())) {
				function = "c"; // 验证人脸
				Intent intent = new Intent(cordova.getActivity(),
						MegviiActivity.class);
				intent.putExtra("function", function);
				intent.putExtra("code", MegviiActivity.PAGE_INTO_LIVENESS);
				intent.putExtra("userid",userid);
                intent.setPackage(cordova.getActivity().getApplicationContext().getPackageName());
				cordova.getActivity().startActivity(intent);
				return true;
			} else {
				// On a mismatch the JavaScript side gets an error naming the current SSID and
				// BSSID. true is still returned, so Cordova treats the action as handled.
				sendResule("请调整现场位置或者链接会场WIFI（ssid：" + ssid + "，bssid："
						+ wifiInfo.getBSSID() + "）");
				return true;
			}
		} else if (action.equals(ACTION_SAVEFACE)) { // 保存照片base64的信息
			JSONObject getObj = args.optJSONObject(0);
			JSONObject obj = new JSONObject();
			String base64 = getObj.getString("base64");
			String userid = getObj.getString("userid");
			try {
				// An IOException while writing sends an error message and returns before the
				// success object is built.
				ConUtil.createFileNameWithByte(
						Base64.decode(base64,
								Base64.DEFAULT), userid, context);
			} catch (IOException e) {
				e.printStackTrace();
				sendResule("人脸信息采集失败");
				return true;
			}
			obj.put("msg", "人脸信息采集成功");
			sendResule(obj);
			return true;
		} else if (action.equals(FILEISEXIST)) { //判断文件是否存在
			JSONObject getObj = args.optJSONObject(0);
			String userid = getObj.getString("userid");
			// The file name is the user id plus ".png", and fileIsExists resolves it against
			// ConUtil.externalUrl.
			String fileUrl = userid + ".png";// 捕捉的脸型
			JSONObject obj = new JSONObject();
			Log.i("TAG", "----userid:" + fileUrl);
			Log.i("TAG", "----fileUrl:" + fileIsExists(fileUrl));
			// The answer is always a success callback carrying the string "true" or "false".
			callbackContext.success(fileIsExists(fileUrl) + "");
			return true;
		} else if (action.equals(ACTION_REMOVEIMAGE)) { //删除图片
			JSONObject getObj = args.optJSONObject(0);
			String userid = getObj.getString("userid");
			String fileUrl = userid + ".png";// 捕捉的脸型
			File f = new File(ConUtil.externalUrl + fileUrl);
			// A file is deleted only if its canonical path lies directly in the external folder
			// and it exists. A user id such as ../x resolves elsewhere and gets the error reply.
			if (isInExternalDir(f) && f.exists()) {
				f.delete();
				callbackContext.success("删除图片缓存成功!");
			} else {
				callbackContext.error("沒有要刪除的圖片緩存!");
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns true when mywifi appears as a substring of strWifi. For example,
	 * "&aa:bb:cc:dd:ee:ff_office&&11:22:33:44:55:66_lab&" contains "&11:22:33:44:55:66_lab&".
	 */
	public boolean isOkwifi(String strWifi, String mywifi) {
		if (strWifi.indexOf(mywifi) == -1) {
			return false;
		}
		return true;
	}

	/**
	 * Returns false if the file is absent, lies outside the external folder, or any exception is
	 * thrown while the path is built.
	 */
	public boolean fileIsExists(String url) {
		File f;
		try {
			f = new File(ConUtil.externalUrl + url);
			if (isInExternalDir(f) && f.exists()) {
				return true;
			}

		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Appending the placeholder name "_" makes getParentFile of the canonical path yield the
	 * folder that externalUrl names; without a trailing separator it yields the parent of that
	 * path. f must have exactly that parent after canonicalisation, which resolves ".." and
	 * symlinks, so files in subfolders fail as well. An IOException gives false.
	 */
	private static boolean isInExternalDir(File f) {
		try {
			File base = new File(ConUtil.externalUrl + "_").getCanonicalFile().getParentFile();
			File parent = f.getCanonicalFile().getParentFile();
			return base != null && base.equals(parent);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reports through success, so JavaScript receives the object as a result rather than a
	 * failure.
	 */
	public static void sendResule(JSONObject obj) {
		Log.i("TAG", "---:" + obj);
		callbackContext.success(obj);
	}

	/**
	 * Plain messages always go through error, so any text sent this way reaches JavaScript as a
	 * failure.
	 */
	public static void sendResule(String msg) {
		Log.i("TAG", "---:" + msg);
		callbackContext.error(msg);
	}
}

/*
 * Empties every key of the app's default preferences file and writes synchronously through commit.
 */
package com.galsara.el.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharePreUtils {

	/** 清除旧版本未加密的默认 SharedPreferences; 加密数据 "SP_ENC" 不受影响 */
	public static void clearOldSp(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
	}
}

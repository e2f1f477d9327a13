/*
 * Checks whether the device is rooted through SecurityUtil and, if it is, shows a toast and
 * returns true.
 */
package com.galsara.el.util.security;

import android.content.Context;

import com.galsara.el.util.ToastUtils;

/**
 * 系统安全工具类
 */
public class SystemUtil {
	/**
	 * 检测机器是否ROOT
	 * 是，弹出提示框
	 */
	public static boolean checkRootedAndEmulator(Context context){
		boolean b=false;
		if (SecurityUtil.isDeviceRooted()) {
			ToastUtils.showTextToast(context, "易学堂正在root环境运行");
			b=true;
		}
		return b;
	}
}

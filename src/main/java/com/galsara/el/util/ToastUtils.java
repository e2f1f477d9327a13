/*
 * Shows a short toast from any thread by posting to the main looper, and uses the application
 * context so no activity is held.
 */
package com.galsara.el.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具类：任意线程调用，在主线程显示
 */
public class ToastUtils {

	public static void showTextToast(final Context context, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}

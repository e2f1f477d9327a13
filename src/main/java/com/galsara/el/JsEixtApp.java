/*
 * Bridge object for page JavaScript: calling jsExistApp posts an empty message with the configured
 * code to the given handler, which runs it on that handler's thread.
 */
package com.galsara.el;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * 退出APP API
 * 
 */
public class JsEixtApp {

	private Context context;
	private Handler mHandler;
	private int msgWhat;

	public JsEixtApp(Context context, Handler handler, int what) {
		this.context = context;
		this.mHandler = handler;
		this.msgWhat = what;
	}

	@JavascriptInterface
	public void jsExistApp() {
		mHandler.sendEmptyMessage(msgWhat);
	}
}

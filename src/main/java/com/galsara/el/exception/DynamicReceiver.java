/*
 * A receiver that shows a short toast at the top of the screen with a fixed prefix and the
 * intent's "sele" extra. String concatenation prints "null" when that extra is absent.
 */
package com.galsara.el.exception;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 如果想接收动态广播，就需要程序运行期间才能进行注册信息
 */
public class DynamicReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Toast toast = Toast.makeText(context, "动态广播：" + intent.getStringExtra("sele"), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();
	}

}

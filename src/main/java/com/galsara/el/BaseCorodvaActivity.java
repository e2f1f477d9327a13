/*
 * Cordova activity base that resets resources to a default configuration, such as font scale, once
 * after creation and once after each configuration change.
 */
package com.galsara.el;

import android.content.res.Configuration;
import android.content.res.Resources;

import org.apache.cordova.DroidGap;

public class BaseCorodvaActivity extends DroidGap {
	boolean isNeedChange = true;

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		if (isNeedChange) {
			Configuration config = new Configuration();
			config.setToDefaults();
			res.updateConfiguration(config, res.getDisplayMetrics());
			// Clearing the flag limits the reset to one call; onConfigurationChanged sets it
			// again.
			isNeedChange = !isNeedChange;
		}
		return res;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		isNeedChange = true;
		// 字体缩放固定为默认值
		if (newConfig.fontScale > 1.0f || newConfig.fontScale < 1.0f) {
			newConfig.fontScale = 1.0f;
		}

	}

}

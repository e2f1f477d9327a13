/*
 * Pixel measurements from the context's display metrics: the screen size, and dp converted to px.
 */
package com.video.player;

import android.content.Context;
import android.util.DisplayMetrics;

public class MeasureUtil {

	/** The screen's size in pixels as {width, height}. */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5, which
		// becomes 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
}

/*
 * Builds two shared Universal Image Loader option sets lazily, on first request, and returns the
 * same instance on every later call; both sets cache in memory and on disk.
 */
package com.galsara.download;

import android.graphics.Bitmap;

import com.eldevan.elearning.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * 图片加载配置
 */
public class ImageLoadOptions {

	private static DisplayImageOptions imageOptions;
	private static DisplayImageOptions circleImageOptions;

	/** 列表图标：加载中、地址为空或失败时显示默认图 */
	public static synchronized DisplayImageOptions getImageOptions() {
		// The method is synchronized on the class, so two threads asking at once still build only
		// one instance.
		if (imageOptions == null) {
			// RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory for
			// list icons but drops transparency.
			imageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_img_download)
					.showImageForEmptyUri(R.drawable.default_img_download)
					.showImageOnFail(R.drawable.default_img_download)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return imageOptions;
	}

	/** 圆形头像 */
	public static synchronized DisplayImageOptions getCircleImageOptions() {
		if (circleImageOptions == null) {
			// No placeholder images are set here, unlike the list options; CircleBitmapDisplayer
			// draws the loaded bitmap cropped to a circle.
			circleImageOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.displayer(new CircleBitmapDisplayer()).build();
		}
		return circleImageOptions;
	}
}

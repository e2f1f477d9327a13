/*
 * Fades an ImageView in over 500 ms the first time an image address finishes loading; later loads
 * of the same address are shown without the animation.
 */
package com.galsara.download;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 图片首次显示时淡入，之后再显示同一地址的图片不再动画
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	/**
	 * Static, so all listeners share it for the life of the process; the synchronized wrapper lets
	 * load callbacks on different threads add to it.
	 */
	private static final Set<String> shownUris = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// add returns false for an address already recorded, which skips the fade; a null bitmap
		// or a view that is not an ImageView never records the address, so a later successful load
		// still fades in.
		if (loadedImage != null && view instanceof ImageView && shownUris.add(imageUri)) {
			FadeInBitmapDisplayer.animate(view, 500);
		}
	}
}

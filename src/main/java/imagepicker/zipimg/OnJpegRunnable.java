/*
 * Compresses the images currently selected in the shared ImagePicker into ".thumb" JPEG files
 * under a target directory, meant to run off the main thread. run skips sources under 1 MB and
 * those that already have a thumbnail, decodes each remaining one at reduced resolution, and
 * passes the bitmap to NativeUtil to write. The handler gets one empty message when the loop
 * finishes, when nothing is selected, or when an image fails.
 */
package imagepicker.zipimg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import imagepicker.ImagePicker;
import imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import net.bither.util.NativeUtil;

public class OnJpegRunnable implements Runnable {
	private Handler mHandler;
	private int what;
	private String target;
	private int quality = 50;

	public OnJpegRunnable(String path, Handler handler, int what,
			int jpegQuality) {
		this.mHandler = handler;
		this.what = what;
		this.target = path;
		this.quality = jpegQuality;
		// An out-of-range quality, such as 0 or 120, falls back to 50.
		if (quality <= 0 || quality > 100) {
			quality = 50;
		}
	}

	@Override
	public void run() {
		ArrayList<ImageItem> selImageList = ImagePicker.getInstance()
				.getSelectedImages();
		File dirFile = new File(target);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		// Integer MB division below: a 1,572,864-byte file gives 1 and is compressed, while
		// 1,000,000 bytes gives 0 and is skipped.
		int num = selImageList.size();
		if (num > 0) {
			for (int i = 0; i < num; i++) {
				try {
					String name = selImageList.get(i).name;
					File des = new File(dirFile, name + ".thumb");
					File sourceFile = new File(selImageList.get(i).path);
					// Only images of at least 1 MB without an existing thumbnail are compressed
					if (sourceFile.length() / 1024 / 1024 < 1) {
						continue;
					}
					if (des.exists()) {
						continue;
					}
					File desFile = new File(target, name + ".thumb");
					if (desFile.exists()) {
						continue;
					}
					InputStream inputStream = new FileInputStream(
							sourceFile.getAbsolutePath());
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inTempStorage = new byte[100 * 1024];
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inPurgeable = true;
					// A sample size of 4 decodes a 4000x3000 photo as 1000x750, a sixteenth of the
					// pixels.
					options.inSampleSize = 4;
					options.inInputShareable = true;
					Bitmap bitmap;
					// The finally block closes the stream even when decoding throws.
					try {
						bitmap = BitmapFactory.decodeStream(inputStream,
								null, options);
					} finally {
						inputStream.close();
					}
					NativeUtil.compressBitmap(bitmap, quality,
							desFile.getAbsolutePath(), true);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(what);
					// One failure abandons the remaining images; the handler has been told once.
					return;
				}

			}
			mHandler.sendEmptyMessage(what);
		} else {
			mHandler.sendEmptyMessage(what);
		}

	}

}

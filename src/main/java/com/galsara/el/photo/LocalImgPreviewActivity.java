/*
 * Runs unpacking and thumbnail work on a pool thread and returns to the main thread through
 * mHandler, which either starts the preview or shows an error toast, and in both cases finishes
 * this activity. unpackOnce writes into a ".part" folder and renames it only once complete, so an
 * existing image folder means an earlier unpack finished. The images reach the handler through
 * ImagePicker's shared selected list, which unpackOnce refills.
 */
package com.galsara.el.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import imagepicker.ImagePicker;
import imagepicker.bean.ImageItem;
import imagepicker.ui.LessonImgPreviewActivity;
import imagepicker.util.ThreadManagerPool;
import imagepicker.zipimg.OnJpegRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Opens a downloaded "zip" lesson ("downloadBundle" {fileUrl, ...}): its images are unpacked once into a
 * folder next to the package, large ones get a smaller .thumb copy (OnJpegRunnable), and they are shown
 * by LessonImgPreviewActivity.
 */
public class LocalImgPreviewActivity extends Activity {
	private static final int JPEG_DONE = 1;
	private static final int UNPACK_FAILED = 2;
	private File imgDir;

	/**
	 * Created on the main thread, so handleMessage runs there and may start activities and show
	 * toasts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == JPEG_DONE) {
				ArrayList<ImageItem> items = new ArrayList<ImageItem>();
				for (ImageItem item : ImagePicker.getInstance().getSelectedImages()) {
					// The .thumb copy beside an image is used when it exists, otherwise the
					// unpacked file itself.
					File thumb = new File(imgDir, item.name + ".thumb");
					ImageItem shown = new ImageItem();
					shown.name = item.name;
					shown.path = thumb.exists() ? thumb.getAbsolutePath() : item.path;
					items.add(shown);
				}
				Intent intent = new Intent(LocalImgPreviewActivity.this, LessonImgPreviewActivity.class);
				intent.putExtra("extra_image_items", items);
				startActivity(intent);
			} else {
				Toast.makeText(LocalImgPreviewActivity.this, "文件打开失败或不存在", Toast.LENGTH_LONG).show();
			}
			// Reached for both success and failure, so this activity never stays open.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws NullPointerException if the bundle or fileUrl is missing.
		final String fileUrl = getIntent().getBundleExtra("downloadBundle").getString("fileUrl");
		// /a/b/lesson.zip gives the folder /a/b/lesson; a name without .zip gets a suffix, so
		// /a/b/lesson gives /a/b/lesson_img.
		String dirName = fileUrl.endsWith(".zip") ? fileUrl.substring(0, fileUrl.length() - 4) : fileUrl + "_img";
		imgDir = new File(dirName);
		ThreadManagerPool.getInstance().submmitJob(new Runnable() {
			@Override
			public void run() {
				try {
					unpackOnce(new File(fileUrl));
				} catch (IOException e) {
					mHandler.sendEmptyMessage(UNPACK_FAILED);
					return;
				}
				// Runs on this pool thread, after unpacking, and is given mHandler and JPEG_DONE,
				// the message that starts the preview.
				new OnJpegRunnable(imgDir.getAbsolutePath(), mHandler, JPEG_DONE, 80).run();
			}
		});
	}

	/** Unpacks the package's images into imgDir unless done before, and makes them the selected images. */
	private void unpackOnce(File zip) throws IOException {
		if (!imgDir.isDirectory()) {
			// Unpacking into a side folder means a crash midway leaves no imgDir, so the next open
			// unpacks again.
			File tmp = new File(imgDir.getPath() + ".part");
			tmp.mkdirs();
			ZipFile zipFile = new ZipFile(zip);
			try {
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					// Only the last path segment is kept, so files in subfolders land flat in one
					// folder and equal names overwrite each other.
					String name = new File(entry.getName()).getName();
					if (entry.isDirectory() || !isImage(name)) {
						continue;
					}
					InputStream in = zipFile.getInputStream(entry);
					OutputStream out = new FileOutputStream(new File(tmp, name));
					try {
						byte[] buf = new byte[8192];
						int n;
						// read returns -1 at the end of the entry, and the > 0 test stops the loop
						// there.
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
						out.close();
					}
				}
			} finally {
				zipFile.close();
			}
			// A failed rename becomes an IOException, which the caller turns into UNPACK_FAILED.
			if (!tmp.renameTo(imgDir)) {
				throw new IOException("cannot create " + imgDir);
			}
		}
		// Runs whether or not unpacking happened now; sorting by name orders the pages, so 01.jpg
		// comes before 02.jpg.
		String[] names = imgDir.list();
		Arrays.sort(names);
		ArrayList<ImageItem> selected = ImagePicker.getInstance().getSelectedImages();
		// The selected list is shared through the ImagePicker instance; clearing it drops any
		// earlier selection.
		selected.clear();
		for (String name : names) {
			if (isImage(name)) {
				ImageItem item = new ImageItem();
				item.name = name;
				item.path = new File(imgDir, name).getAbsolutePath();
				selected.add(item);
			}
		}
	}

	private static boolean isImage(String name) {
		// Lower-casing makes PAGE.JPG count; thumbnails such as a.jpg.thumb end in .thumb and so
		// are left out.
		String n = name.toLowerCase();
		return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif")
				|| n.endsWith(".bmp") || n.endsWith(".webp");
	}
}

/*
 * Merges a learning record into its section's stored row, posts the merged row as a form to the
 * upload endpoint, and saves it with a status set from the result. run() waits on the network
 * call, so it can block for up to the connect and read timeouts in UploadService.post.
 */
package com.galsara.el.runnable;

import android.content.Context;

import com.galsara.el.model.LearnProcessDB;
import com.galsara.el.service.UploadService;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Merges a learning record into the section's row and posts it to the e-learning server: status
 * "1" when the server accepts it, "0" when not.
 */
public class UploadProcessRunnable implements Runnable {

	private final Context context;
	private final LearnProcessDB learnProcessDB;
	private final String jsessionid;

	public UploadProcessRunnable(Context context, LearnProcessDB learnProcessDB, String jsessionid) {
		this.context = context;
		this.learnProcessDB = learnProcessDB;
		this.jsessionid = jsessionid;
	}

	@Override
	public void run() {
		LearnProcessDB stored = OnFailureProcessRunnable.store(context, learnProcessDB);
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("le_id", stored.getLessonid());
		form.put("courseId", stored.getSectionid());
		form.put("abcd", stored.getAbcd());
		form.put("mPonits", stored.getPoints());
		form.put("seekTime", String.valueOf(stored.getSeekTime()));
		form.put("useTime", String.valueOf(stored.getUseTime()));
		form.put("mPonitslength", String.valueOf(stored.getPointsLength()));
		// This overwrites the status copied in by store, so the saved row holds "1" only after a
		// 2xx answer; a failed post still saves the row, with "0".
		stored.setStuts(UploadService.post(form, jsessionid) ? "1" : "0");
		stored.save();
	}
}

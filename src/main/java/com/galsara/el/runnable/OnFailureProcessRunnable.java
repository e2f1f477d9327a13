package com.galsara.el.runnable;

import android.content.ContentValues;
import android.content.Context;

import com.activeandroid.query.Select;
import com.galsara.el.model.LearnProcessDB;
import com.galsara.el.util.CaculateOneUtils;
import com.jallemex.providers.DownloadManager;
import com.peldevia.bean.DownloadFileHistory;

/**
 * Stores a learning record that is not uploaded (status "0"), merged into the section's row.
 */
public class OnFailureProcessRunnable implements Runnable {

	private final LearnProcessDB learnProcessDB;
	private final Context context;

	public OnFailureProcessRunnable(LearnProcessDB learnProcessDB, Context context) {
		this.learnProcessDB = learnProcessDB;
		this.context = context;
	}

	@Override
	public void run() {
		store(context, learnProcessDB).save();
	}

	/**
	 * Merges the record's points into the stored row of its section and account (a new row when
	 * there is none), and writes the learned percent into the download's description. The row
	 * returned carries the record's times and status and is not saved yet.
	 */
	static LearnProcessDB store(Context context, LearnProcessDB record) {
		LearnProcessDB stored = new Select().from(LearnProcessDB.class)
				.where("sectionid=? and abcd=?", record.getSectionid(), record.getAbcd())
				.executeSingle();
		if (stored == null) {
			stored = record;
		} else {
			stored.setPoints(CaculateOneUtils.getProcessValue(record.getPoints(), stored.getPoints()));
			stored.setSeekTime(record.getSeekTime());
			stored.setUseTime(record.getUseTime());
			stored.setStuts(record.getStuts());
		}
		int percent = CaculateOneUtils.getProcessOneCount(stored.getPoints()) * 100
				/ stored.getPointsLength();
		DownloadFileHistory fileHistory = new Select().from(DownloadFileHistory.class)
				.where("sectionid=? and abcd=?", stored.getSectionid(), stored.getAbcd())
				.executeSingle();
		if (fileHistory != null) {
			ContentValues values = new ContentValues();
			values.put(DownloadManager.COLUMN_DESCRIPTION, String.valueOf(percent));
			context.getContentResolver().update(
					DownloadManager.getContentUri(context.getPackageName()), values,
					DownloadManager.COLUMN_ID + "=?",
					new String[] { String.valueOf(fileHistory.getDownloadid()) });
		}
		return stored;
	}
}

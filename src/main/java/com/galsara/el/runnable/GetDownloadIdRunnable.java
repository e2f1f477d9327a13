package com.galsara.el.runnable;

import android.os.Handler;

import com.activeandroid.query.Select;
import com.peldevia.bean.DownloadFileHistory;

import java.util.List;

/**
 * Loads the download ids of one account's history rows with the given finished flag (0 still
 * downloading, 1 finished) and posts them to the handler as Message{what, obj = long[]}.
 */
public class GetDownloadIdRunnable implements Runnable {
    private final Handler mHandler;
    private final int mWhat;
    private final String mAbcd;
    private final int mFinished;

    public GetDownloadIdRunnable(Handler handler, int what, String abcd, int finished) {
        mHandler = handler;
        mWhat = what;
        mAbcd = abcd;
        mFinished = finished;
    }

    @Override
    public void run() {
        List<DownloadFileHistory> rows = new Select().from(DownloadFileHistory.class)
                .where("abcd=? and finished=?", mAbcd, mFinished).execute();
        long[] ids = new long[rows.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = rows.get(i).getDownloadid();
        }
        mHandler.obtainMessage(mWhat, ids).sendToTarget();
    }
}

package com.galsara.el.runnable;

import android.os.Handler;

import com.activeandroid.query.Select;
import com.peldevia.bean.DownloadFileHistory;
import com.peldevia.view.DownItemBean;

import java.util.List;

/**
 * Marks the chapters of a lesson that already have a download record: finished ones "4", the
 * others "3", each with its download id. Posts {@code what} with the same list when done.
 */
public class OnDownloadingRunnable implements Runnable {
    private final Handler handler;
    private final String le_id;
    private final List<DownItemBean> items;
    private final int what;

    public OnDownloadingRunnable(Handler handler, String le_id, List<DownItemBean> items, int what) {
        this.handler = handler;
        this.le_id = le_id;
        this.items = items;
        this.what = what;
    }

    @Override
    public void run() {
        for (int i = 0; i < items.size(); i++) {
            DownItemBean item = items.get(i);
            DownloadFileHistory finished = new Select().from(DownloadFileHistory.class)
                    .where("lessonid=? and sectionid=? and finished=?", le_id, item.getId(), 1).executeSingle();
            DownloadFileHistory history = finished != null ? finished : new Select().from(DownloadFileHistory.class)
                    .where("lessonid=? and sectionid=?", le_id, item.getId()).executeSingle();
            if (history != null) {
                item.setDownload(finished != null ? "4" : "3");
                item.setDownloadId(history.getDownloadid());
                item.setLindex(i);
            }
        }
        handler.obtainMessage(what, items).sendToTarget();
    }
}

/*
 * A row in the download lists that, once inflated, reports each tap on its download_checkbox to a
 * listener as the row's download id plus the box's checked state. The owner sets the id and the
 * listener through the two setters. Taps before a listener is set are ignored, and a row whose id
 * was never set reports 0.
 */
package com.jallemex.providers.downloads.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.jallemex.downloadprovider.R;
import com.jallemex.providers.downloads.DownloadSelectListener;

/**
 * Row of the download lists (root of download_list_item): a tap on its CheckBox reports the
 * download's new selection state to the listener.
 */
public class DownloadItem extends RelativeLayout {
    private long mDownloadId;
    private DownloadSelectListener mSelectListener;

    public DownloadItem(Context context) {
        super(context);
    }

    public DownloadItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The CheckBox can only be looked up in onFinishInflate, because the children exist only
        // after inflation.
        final CheckBox checkBox = (CheckBox) findViewById(R.id.download_checkbox);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectListener != null) {
                    // isChecked already holds the toggled value when onClick runs, so the listener
                    // receives the new state.
                    mSelectListener.onDownloadSelectionChanged(mDownloadId, checkBox.isChecked());
                }
            }
        });
    }

    public void setDownloadId(long downloadId) {
        mDownloadId = downloadId;
    }

    public void setSelectListener(DownloadSelectListener listener) {
        mSelectListener = listener;
    }
}

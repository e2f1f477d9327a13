package com.jallemex.providers.downloads;

/**
 * Selection is tracked by download id, not by list position.
 */
public interface DownloadSelectListener {
    /**
     * Return true if the download with a specific id is selected.
     */
    boolean isDownloadSelected(long id);
    /**
     * Callback when a download is selected/deselected.
     */
    void onDownloadSelectionChanged(long id, boolean checked);
}

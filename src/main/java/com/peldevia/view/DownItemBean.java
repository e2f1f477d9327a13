package com.peldevia.view;

/**
 * One chapter of the list handed to DownloadVideoAction (Gson reads it by field name).
 */
public class DownItemBean {
    /** "0" not downloadable, "1" downloadable, "3" downloading, "4" finished. */
    private String download;
    private String le_name;
    private String le_id;
    /** The section id. */
    private String id;
    /** "1" video, "2" package; any other type keeps its own url. */
    private String type;
    private String url;
    private String imgUrl;
    /** 0 converting on the server, 2 conversion failed, else ready. */
    private int update;
    private int progress;
    private long downloadId;
    /** The item's index in the list, for DownListAdapter.updateDownloadItem. */
    private int lindex;

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getLe_name() {
        return le_name;
    }

    public String getLe_id() {
        return le_id;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getUpdate() {
        return update;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public int getLindex() {
        return lindex;
    }

    public void setLindex(int lindex) {
        this.lindex = lindex;
    }
}

/*
 * Plain holder for one download record: every field is read and written through its matching
 * getter and setter with no checks, so a new instance holds null strings and zero numbers until it
 * is filled.
 */
package com.galsara.db;

/**
 * One row of the download_info table.
 */
public class FileInfo {
    private String downloadId;
    private String fileName;
    private String url;
    /**
     * An int, so a length above Integer.MAX_VALUE (about 2 GB in bytes) cannot be stored here.
     */
    private int length;
    private int finished;
    private int complete;
    private String downloadedUrl;

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public String getDownloadedUrl() {
        return downloadedUrl;
    }

    public void setDownloadedUrl(String downloadedUrl) {
        this.downloadedUrl = downloadedUrl;
    }
}

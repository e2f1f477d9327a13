/*
 * Declares operations on stored download records: insert, delete by download id, list all, update
 * by url, and check whether a url exists.
 */
package com.galsara.db;

import java.util.List;

/**
 * 本地数据库访问接口
 */
public interface DBThreadDao {
    public void insertDownloading(FileInfo fileInfo);

    public void deleteDownload(long  id);

    public List<FileInfo> getDownloadingInfos();
    
    public void updateWhenDownloaded(String url,int complete,String file);
    
    public void updateReDownloaded(String url,int id,int complete,String file);
    
    public boolean isFileDownload(String url);
}

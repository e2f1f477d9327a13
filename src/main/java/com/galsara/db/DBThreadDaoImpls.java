/*
 * Implements the download-record operations on the download_info table through the shared
 * DBHelper. Every method is synchronized on this object, opens the database, runs one statement or
 * query, and closes it before returning, so no connection is held between calls. Updates and
 * existence checks match rows by url, and deletion matches by downloadid.
 */
package com.galsara.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库处理对象实现，用于下载信息表中数据处理
 */
public class DBThreadDaoImpls implements DBThreadDao {
	private DBHelper mDbHelper = null;

    public DBThreadDaoImpls(Context context) {
        mDbHelper = DBHelper.getInstance(context);
    }

    /**
     * 插入下载的文件信息
     * @param fileInfo
     */
    @Override
    public synchronized void insertDownloading(FileInfo fileInfo) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Column names differ in case from the table definition, which SQLite matches
        // case-insensitively; _id is omitted so autoincrement fills it.
        String sql = "insert into download_info(downloadId,fileName,url,length,finished,complete,downloadedurl) values(?,?,?,?,?,?,?)";
       
        db.execSQL(sql, new Object[] {fileInfo.getDownloadId(),fileInfo.getFileName(),fileInfo.getUrl(),fileInfo.getLength(),fileInfo.getFinished(),fileInfo.getComplete(),fileInfo.getDownloadedUrl()});
        db.close();
    }
    
    @Override
    public synchronized void deleteDownload(long id){
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String sql = "delete from download_info where downloadid= ?";
       
        // Removes every row whose downloadid matches id, and nothing if none does.
        db.execSQL(sql, new Object[]{id});
        db.close();
    }

    @Override
    public synchronized List<FileInfo> getDownloadingInfos() {
        List<FileInfo> list = new ArrayList<FileInfo>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String sql = "select * from download_info";
        
        Cursor cursor = db.rawQuery(sql, null);
        // Walks every row; an empty table yields an empty list rather than null.
        while (cursor.moveToNext()) {
            FileInfo fileInfo = new FileInfo();
            // Columns are found by name on each row, so their order in the table does not matter.
            fileInfo.setDownloadId(cursor.getString(cursor.getColumnIndex("downloadid")));
            fileInfo.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
            fileInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            fileInfo.setLength(cursor.getInt(cursor.getColumnIndex("length")));
            fileInfo.setFinished(cursor.getInt(cursor.getColumnIndex("finished")));
            fileInfo.setComplete(cursor.getInt(cursor.getColumnIndex("complete")));
            fileInfo.setDownloadedUrl(cursor.getString(cursor.getColumnIndex("downloadedurl")));
            
            list.add(fileInfo);
        }
        cursor.close();
        db.close();
        return list;
    }
    
    @Override
    public synchronized void updateWhenDownloaded(String url,int complete,String file){
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("complete",complete);
        values.put("downloadedurl", file);
        // Changes every row with this url, so several rows for one url are updated together; an
        // unknown url changes nothing.
        db.update("download_info", values, "url=?", new String[]{url});
        db.close();
    }
    
    @Override
    public synchronized void updateReDownloaded(String url,int id,int complete,String file){
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        // Also replaces the stored downloadid, so a later deleteDownload must pass this new id.
        values.put("downloadid", id);
        values.put("complete",complete);
        values.put("downloadedurl", file);
        db.update("download_info", values, "url=?", new String[]{url});
        db.close();
    }
    
   
    
    @Override
    public synchronized boolean isFileDownload(String url){
        boolean exist = false;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        
        String sql = "select * from download_info where url=?";
        Cursor cursor = db.rawQuery(sql, new String[]{url});
        // Only whether a first row exists matters, so the loop stops after one step.
        while (cursor.moveToNext()) {
            exist = true;
            break;
        }
        cursor.close();
        db.close();
        return exist;
    }
}

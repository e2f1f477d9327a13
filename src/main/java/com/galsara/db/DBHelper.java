/*
 * Keeps one process-wide SQLiteOpenHelper for the download database, which holds a single
 * download_info table. SQLiteOpenHelper calls onCreate when the database file is new and onUpgrade
 * when VERSION rises; the upgrade drops the table and recreates it, so stored rows are lost.
 */
package com.galsara.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类，实现数据库的创建、版本更新、数据库删除
 */
public class DBHelper extends SQLiteOpenHelper {

	// 数据库名称
	private static final String DB_NAME = "gwgp.db";

	// 数据库版本
	private static final int VERSION = 1;
	// 表示用来删除
	public static final String DROP_DOWNLOAD_INFO = "drop table if exists download_info";
	
	private static DBHelper sDbHelper = null;
	

	/**
	 * @param context
	 */
	private DBHelper(Context context) {
	    super(context, DB_NAME, null, VERSION);
	}
	
	/**
	 * The first call builds the helper and later calls return it unchanged, so only the context
	 * from that first call is used.
	 */
	public static DBHelper getInstance(Context context){
	    if(sDbHelper == null){
	        sDbHelper = new DBHelper(context);
	    }
        return sDbHelper;
	}

	
	//表创建语句
	private static final String CREATE_DOWNLOAD_INFO="create table download_info(_id integer primary key autoincrement,downloadid text,filename text,url text,length integer,finished integer,complete integer,downloadedurl text)";
	

	/**
	 * @see SQLiteOpenHelper
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//执行建表
		db.execSQL(CREATE_DOWNLOAD_INFO);
	}

	/**
	 * @see SQLiteOpenHelper
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 删除旧表，然后创建新的表结构
		db.execSQL(DROP_DOWNLOAD_INFO);
		
		db.execSQL(CREATE_DOWNLOAD_INFO);
	}

}

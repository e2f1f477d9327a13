/*
 * An ActiveAndroid table row that records a download: name, download id, lesson and section ids,
 * the finished flag, the local file location and the abcd column. Fields are filled only by the
 * full constructor. Getters expose the local location, the download id and the lesson id.
 * ActiveAndroid uses the no-argument constructor when it builds instances from loaded rows.
 */
package com.peldevia.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 下载记录：一个课时（sectionid）的下载任务及其本地文件
 */
@Table(name = "DownloadFileHistory")
public class DownloadFileHistory extends Model {

	@Column(name = "name")
	private String name;

	@Column(name = "downloadid")
	private long downloadid;

	@Column(name = "lessonid")
	private String lessonid;

	@Column(name = "sectionid")
	private String sectionid;

	/** 0 下载中，1 已完成 */
	@Column(name = "finished")
	private int finished;

	@Column(name = "localurl")
	private String localurl;

	@Column(name = "abcd")
	private String abcd;

	public DownloadFileHistory() {
	}

	public DownloadFileHistory(String name, long downloadid, String lessonid, String sectionid,
			int finished, String localurl, String abcd) {
		this.name = name;
		this.downloadid = downloadid;
		this.lessonid = lessonid;
		this.sectionid = sectionid;
		this.finished = finished;
		this.localurl = localurl;
		this.abcd = abcd;
	}

	public String getLocalurl() {
		return localurl;
	}

	public long getDownloadid() {
		return downloadid;
	}

	public String getLessonid() {
		return lessonid;
	}
}

/*
 * ActiveAndroid maps each @Column field to the named column of the table. The full constructor
 * fills every column for a new row. Setters exist only for points, seek time, use time and status,
 * so the lesson, section and account values stay as first set. Rows are saved and loaded through
 * the Model base class.
 */
package com.galsara.el.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table: one learning record per section and account. points holds one '0'/'1' per
 * minute of the video; status is "1" once the server has it, "0" while it waits.
 */
@Table(name = "learnprocessdb")
public class LearnProcessDB extends Model {

	@Column(name = "processid")
	private long processId;

	@Column(name = "lessonid")
	private String lessonid;

	@Column(name = "sectionid")
	private String sectionid;

	@Column(name = "abcd")
	private String abcd;

	@Column(name = "points")
	private String points;

	@Column(name = "remark")
	private String remark;

	@Column(name = "seektime")
	private long seekTime;

	@Column(name = "usetime")
	private long useTime;

	@Column(name = "status")
	private String status;

	@Column(name = "pointslength")
	private int pointsLength;

	/**
	 * Sets every mapped column; the Model's own row id is separate and not set here.
	 */
	public LearnProcessDB(long processId, String lessonid, String sectionid, String abcd,
			String points, String remark, long seekTime, long useTime, String status,
			int pointsLength) {
		this.processId = processId;
		this.lessonid = lessonid;
		this.sectionid = sectionid;
		this.abcd = abcd;
		this.points = points;
		this.remark = remark;
		this.seekTime = seekTime;
		this.useTime = useTime;
		this.status = status;
		this.pointsLength = pointsLength;
	}

	/**
	 * ActiveAndroid needs this no-argument constructor to build instances for rows it loads.
	 */
	public LearnProcessDB() {
	}

	public String getLessonid() {
		return lessonid;
	}

	public String getSectionid() {
		return sectionid;
	}

	public String getAbcd() {
		return abcd;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public long getSeekTime() {
		return seekTime;
	}

	public void setSeekTime(long seekTime) {
		this.seekTime = seekTime;
	}

	public long getUseTime() {
		return useTime;
	}

	public void setUseTime(long useTime) {
		this.useTime = useTime;
	}

	/**
	 * getStuts and setStuts read and write the status column.
	 */
	public String getStuts() {
		return status;
	}

	public void setStuts(String status) {
		this.status = status;
	}

	/**
	 * Read-only after construction; no setter changes it when setPoints replaces points.
	 */
	public int getPointsLength() {
		return pointsLength;
	}
}

/*
 * Immutable pair of a notice type and a notice id, both fixed by the constructor.
 */
package com.galsara.el.model;

/**
 * 推送消息类型数据
 */
public class NoticeTypeData {
	private String noticeType;
	private String noticeId;

	public NoticeTypeData(String noticeType, String noticeId) {
		this.noticeType = noticeType;
		this.noticeId = noticeId;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public String getNoticeType() {
		return noticeType;
	}
}

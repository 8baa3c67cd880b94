/*
 * Wrapper for a list of notices, each with a title, an id, an info string and an open count.
 */
package com.talvinix.vvsdk.model;

import java.io.Serializable;
import java.util.List;

public class NoticeList {

	private List<Notice> notices;

	public List<Notice> getNotices() {
		return notices;
	}

	public void setNotices(final List<Notice> notices) {
		this.notices = notices;
	}

	/**
	 * Serializable, so a Notice can be written with Java serialization, for example as an Intent
	 * or Bundle extra.
	 */
	public static class Notice implements Serializable {

		private String noticeTitle;
		private String NoticeId;
		private String Info;
		private int OpenNum = 0;

		/**
		 * True when OpenNum is 0, which is also its starting value, so a notice whose count was
		 * never set counts as always open. An OpenNum of 3 gives false.
		 */
		public boolean isAlwaysOpen() {
			return OpenNum == 0;
		}

		public String getNoticeId() {
			return NoticeId;
		}

		public void setNoticeId(String noticeId) {
			NoticeId = noticeId;
		}

		public String getInfo() {
			return Info;
		}

		public void setInfo(String info) {
			Info = info;
		}

		public int getOpenNum() {
			return OpenNum;
		}

		public void setOpenNum(int openNum) {
			OpenNum = openNum;
		}

		public String getNoticeTitle() {
			return noticeTitle;
		}

		public void setNoticeTitle(String noticeTitle) {
			this.noticeTitle = noticeTitle;
		}
	}

}

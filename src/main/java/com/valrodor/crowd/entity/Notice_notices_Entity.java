/*
 * One row of the notice list reply. The ID is numeric; the title, summary and publish time are
 * kept as text exactly as sent.
 */
package com.valrodor.crowd.entity;

import java.io.Serializable;

/**
 * 消息列表中的一条
 */
public class Notice_notices_Entity implements Serializable {
	public int notice_id;// 消息ID
	public String title;// 标题
	public String title_sub;// 摘要
	public String time_add;// 发布时间

	public int getNotice_id() {
		return notice_id;
	}

	public void setNotice_id(int notice_id) {
		this.notice_id = notice_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle_sub() {
		return title_sub;
	}

	public void setTitle_sub(String title_sub) {
		this.title_sub = title_sub;
	}

	public String getTime_add() {
		return time_add;
	}

	public void setTime_add(String time_add) {
		this.time_add = time_add;
	}
}

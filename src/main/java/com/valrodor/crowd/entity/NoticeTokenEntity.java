/*
 * Inner reply of the notice list: one page of notices plus the shared result, msg and cookie.
 */
package com.valrodor.crowd.entity;

import java.util.List;

/**
 * 消息列表的内层回复
 */
public class NoticeTokenEntity extends AesTokenEntity {
	public List<Notice_notices_Entity> notices;// 一页消息

	public List<Notice_notices_Entity> getNotices() {
		return notices;
	}

	public void setNotices(List<Notice_notices_Entity> notices) {
		this.notices = notices;
	}
}

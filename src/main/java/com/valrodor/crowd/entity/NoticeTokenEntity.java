package com.valrodor.crowd.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 消息列表的内层回复
 */
public class NoticeTokenEntity implements Serializable {
	public int result;// 请求结果
	public String msg;// 提示内容
	public Cookie cookie;// 下次请求用的会话参数
	public List<Notice_notices_Entity> notices;// 一页消息

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Cookie getCookie() {
		return cookie;
	}

	public void setCookie(Cookie cookie) {
		this.cookie = cookie;
	}

	public List<Notice_notices_Entity> getNotices() {
		return notices;
	}

	public void setNotices(List<Notice_notices_Entity> notices) {
		this.notices = notices;
	}
}

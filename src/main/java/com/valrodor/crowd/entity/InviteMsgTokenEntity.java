package com.valrodor.crowd.entity;

import java.io.Serializable;

/**
 * 邀请好友的内层回复
 */
public class InviteMsgTokenEntity implements Serializable {
	public int result;// 请求结果
	public String msg;// 提示内容
	public Cookie cookie;// 下次请求用的会话参数
	public String message;// 邀请文字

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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "InviteMsgTokenEntity{" +
				"result=" + result +
				", msg='" + msg + '\'' +
				", cookie=" + cookie +
				", message='" + message + '\'' +
				'}';
	}
}

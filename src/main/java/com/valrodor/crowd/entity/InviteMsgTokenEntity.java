/*
 * Inner reply of the invite screen. It adds the invite text, and toString also prints the
 * inherited result, msg and cookie.
 */
package com.valrodor.crowd.entity;

/**
 * 邀请好友的内层回复
 */
public class InviteMsgTokenEntity extends AesTokenEntity {
	public String message;// 邀请文字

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

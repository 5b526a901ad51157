package com.valrodor.crowd.entity;

import java.io.Serializable;

/**
 * 个人信息的内层回复
 */
public class MeTokenEntity implements Serializable {
	public int result;// 请求结果
	public String msg;// 提示内容
	public Cookie cookie;// 下次请求用的会话参数
	public String idcard;// 身份证号
	public String head_oss;// 头像地址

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

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getHead_oss() {
		return head_oss;
	}

	public void setHead_oss(String head_oss) {
		this.head_oss = head_oss;
	}
}

package com.valrodor.crowd.entity;

import java.io.Serializable;

/**
 * 添加银行卡的内层回复
 */
public class AddCardEntity implements Serializable {
	public int result;// 请求结果
	public String msg;// 提示内容
	public Cookie cookie;// 下次请求用的会话参数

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
}

package com.valrodor.crowd.entity;

import java.io.Serializable;

/**
 * 手机验证登录的内层回复
 */
public class GetValicationCodeTokenEntity implements Serializable {
	public int result;// 请求结果
	public String msg;// 提示内容
	public Cookie cookie;// 下次请求用的会话参数
	public String realname;// 姓名
	public String verify;// 是否认证，"1"为已认证
	public String userId;// 用户ID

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

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}

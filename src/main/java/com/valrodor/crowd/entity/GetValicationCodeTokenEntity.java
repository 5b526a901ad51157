/*
 * Inner reply of the phone-code login. It adds the user's real name, verification flag and user id
 * to the shared result, message and cookie.
 */
package com.valrodor.crowd.entity;

/**
 * 手机验证登录的内层回复
 */
public class GetValicationCodeTokenEntity extends AesTokenEntity {
	public String realname;// 姓名
	public String verify;// 是否认证，"1"为已认证
	public String userId;// 用户ID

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

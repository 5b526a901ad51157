/*
 * Serializable holder for a user's real name, a verify value and a head_oss string, all stored as
 * Strings. It is carried as the user field of DaiqiangBagEntity.
 */
package com.valrodor.crowd.entity;

import java.io.Serializable;

/**
 *接受用户信息的实体类
 * 
 */
public class DaiqiangBag_user_Entity implements Serializable {
	private String realname;// 姓名
	private String verify;// 是否认证
	private String head_oss;// 头像

	public DaiqiangBag_user_Entity() {
	}

	public DaiqiangBag_user_Entity(String realname, String verify,
			String head_oss) {
		this.realname = realname;
		this.verify = verify;
		this.head_oss = head_oss;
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

	public String getHead_oss() {
		return head_oss;
	}

	public void setHead_oss(String head_oss) {
		this.head_oss = head_oss;
	}

	/**
	 * Omits the class name and wraps the three fields in braces, in the same nested style as
	 * Bag.toString.
	 */
	@Override
	public String toString() {
		return "{" +
				"realname='" + realname + '\'' +
				", verify='" + verify + '\'' +
				", head_oss='" + head_oss + '\'' +
				'}';
	}
}

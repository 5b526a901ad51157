/*
 * Inner reply of the profile screen: the user's ID card number and avatar address, along with the
 * shared fields.
 */
package com.valrodor.crowd.entity;

/**
 * 个人信息的内层回复
 */
public class MeTokenEntity extends AesTokenEntity {
	public String idcard;// 身份证号
	public String head_oss;// 头像地址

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

/*
 * Serializable response container bundling a result code, a message, lists of Bag and Site, a
 * Cookie, a user id and a DaiqiangBag_user_Entity for user details. The no-argument constructor
 * leaves result at 0 and every reference null, so readers of bags or sSites must handle null. The
 * seven-argument constructor stores the given references as they are.
 */
package com.valrodor.crowd.entity;

import java.io.Serializable;
import java.util.List;

/**
 *  加密参数接受内容的实体类
 * 
 */
public class DaiqiangBagEntity implements Serializable {
	private int result;// 请求结果
	private String msg;// 操作内容提示
	private List<Bag> bags;// 抢单
	private List<Site> sSites;// 地址
	private Cookie cookie;// Cookie保存
	private String userId;// 用户ID
	private DaiqiangBag_user_Entity user;// 用户信息

	public DaiqiangBagEntity() {
	}

	public DaiqiangBagEntity(int result, String msg, List<Bag> bags,
			List<Site> sSites, Cookie cookie, String userId,
			DaiqiangBag_user_Entity user) {
		this.result = result;
		this.msg = msg;
		this.bags = bags;
		this.sSites = sSites;
		this.cookie = cookie;
		this.userId = userId;
		this.user = user;
	}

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

	public List<Bag> getBags() {
		return bags;
	}

	public void setBags(List<Bag> bags) {
		this.bags = bags;
	}

	public List<Site> getsSites() {
		return sSites;
	}

	public void setsSites(List<Site> sSites) {
		this.sSites = sSites;
	}

	public Cookie getCookie() {
		return cookie;
	}

	public void setCookie(Cookie cookie) {
		this.cookie = cookie;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public DaiqiangBag_user_Entity getUser() {
		return user;
	}

	public void setUser(DaiqiangBag_user_Entity user) {
		this.user = user;
	}

	/**
	 * Relies on the nested objects' own toString: Bag and DaiqiangBag_user_Entity print
	 * brace-wrapped field lists, and a null list or object prints as null.
	 */
	@Override
	public String toString() {
		return "DaiqiangBagEntity{" +
				"result=" + result +
				", msg='" + msg + '\'' +
				", bags=" + bags +
				", sSites=" + sSites +
				", cookie=" + cookie +
				", userId='" + userId + '\'' +
				", user=" + user +
				'}';
	}
}

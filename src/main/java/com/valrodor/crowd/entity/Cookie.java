/*
 * Session pair stored as "token" and "tokenValues". name becomes the next request's parameter name
 * and token becomes its value.
 */
package com.valrodor.crowd.entity;

import java.io.Serializable;

/**
 * 会话参数：name是下次请求的参数名，token是它的值
 */
public class Cookie implements Serializable {
	public String name;// 参数名
	public String token;// 参数值

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String toString() {
		return "Cookie{" +
				"name='" + name + '\'' +
				", token='" + token + '\'' +
				'}';
	}
}

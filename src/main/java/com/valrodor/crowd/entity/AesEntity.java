/*
 * Serializable holder for a response with an integer result, an aes string and a message. It has
 * plain getters and setters and a toString that prints all three fields.
 */
package com.valrodor.crowd.entity;

import java.io.Serializable;

/**
 *保存AES密钥实体类
 * 
 */
public class AesEntity implements Serializable {
	private int result;// 返回的状态
	private String aes;// 密钥
	private String msg;

	@Override
	public String toString() {
		return "AesEntity{" +
				"result=" + result +
				", aes='" + aes + '\'' +
				", msg='" + msg + '\'' +
				'}';
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getResult() {
		return result;
	}

	public String getAes() {
		return aes;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setAes(String aes) {
		this.aes = aes;
	}

}

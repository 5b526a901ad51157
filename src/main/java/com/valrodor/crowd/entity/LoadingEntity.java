/*
 * Outer reply that Gson reads before any decryption. When result is not 1, msg is shown and aes is
 * left unread. Otherwise aes is Base64-decoded, then decrypted with "careteAesKey".
 */
package com.valrodor.crowd.entity;

import java.io.Serializable;

/**
 * 外层回复：result为1时aes带加密的内层回复
 */
public class LoadingEntity implements Serializable {
	public int result;// 请求结果
	public String aes;// 加密的内层回复（Base64）
	public String msg;// 提示内容

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getAes() {
		return aes;
	}

	public void setAes(String aes) {
		this.aes = aes;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}

/*
 * Serializable response holder for an integer result, verRsa, verApp and keyRsa strings, plus
 * appInfo, appUrl and msg. It offers a no-argument constructor and a four-argument one that fills
 * only the first four fields.
 */
package com.valrodor.crowd.entity;

import java.io.Serializable;

/**
 * 获取公钥加密实体类
 * 
 */
public class GetVerRsaEntity implements Serializable {
	/**
	 * These four fields are public as well as reachable through getters and setters, so code may
	 * read or write them directly.
	 */
	public int result;
	public String verRsa;
	public String verApp;
	public String keyRsa;
	/**
	 * Defaults to an empty string, so getAppInfo returns "" rather than null when never set,
	 * whichever constructor ran; appUrl and msg stay null instead.
	 */
	private String appInfo = "";
	private String appUrl;
	private String msg;

	public GetVerRsaEntity() {
	}

	@Override
	public String toString() {
		return "GetVerRsaEntity{" +
				"result=" + result +
				", verRsa='" + verRsa + '\'' +
				", verApp='" + verApp + '\'' +
				", keyRsa='" + keyRsa + '\'' +
				", appInfo='" + appInfo + '\'' +
				", appUrl='" + appUrl + '\'' +
				", msg='" + msg + '\'' +
				'}';
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(String appInfo) {
		this.appInfo = appInfo;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getVerRsa() {
		return verRsa;
	}

	public void setVerRsa(String verRsa) {
		this.verRsa = verRsa;
	}

	public String getVerApp() {
		return verApp;
	}

	public void setVerApp(String verApp) {
		this.verApp = verApp;
	}

	public String getKeyRsa() {
		return keyRsa;
	}

	public void setKeyRsa(String keyRsa) {
		this.keyRsa = keyRsa;
	}

	/**
	 * Leaves appInfo at its default and appUrl and msg null.
	 */
	public GetVerRsaEntity(int result, String verRsa, String verApp,
			String keyRsa) {
		this.result = result;
		this.verRsa = verRsa;
		this.verApp = verApp;
		this.keyRsa = keyRsa;
	}
}

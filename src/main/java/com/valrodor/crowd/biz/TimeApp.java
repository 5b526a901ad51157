/*
 * Application subclass holding one static, process-wide map from String keys to Long values.
 */
package com.valrodor.crowd.biz;

import android.app.Application;

import java.util.Map;

public class TimeApp extends Application {
	//定义全局变量
	 public static Map<String, Long> map;
}

/*
 * Parses JSON text into an instance of the given class, with a new Gson on each call.
 */
package com.valrodor.crowd.utils;

import com.google.gson.Gson;

/**
 * @类说明 JSON转实体
 */
public class GsonUtils {

	public static <T> T json2bean(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}

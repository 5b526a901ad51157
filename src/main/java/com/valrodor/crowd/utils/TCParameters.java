package com.valrodor.crowd.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * @类说明 请求参数，按加入的顺序发送
 */
public class TCParameters {
	private List<String> names = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	public void add(String name, String value) {
		names.add(name);
		values.add(value);
	}

	/**
	 * Form-encoded text "a=1&b=2" in UTF-8. A parameter without a name (a session token that is not
	 * stored yet) is left out; a null value is sent empty.
	 */
	public String encode() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i) == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = values.get(i) == null ? "" : values.get(i);
			sb.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		return sb.toString();
	}
}

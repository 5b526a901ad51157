package com.valrodor.crowd.utils;

import com.valrodor.crowd.listener.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @类说明 在子线程中发出HTTP请求，结果交给RequestListener
 */
public class AsyncTCRunner {
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * @param method
	 *            "POST" sends params form-encoded in the body, anything else is a GET with params
	 *            in the query. HTTP 200 hands the body to onComplete(tag, body); no answer or
	 *            another status goes to onException. Both run on this background thread.
	 */
	public static void request(final int tag, final String url, final TCParameters params,
			final String method, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					String query = params == null ? "" : params.encode();
					boolean post = "POST".equalsIgnoreCase(method);
					String address = url;
					if (!post && query.length() > 0) {
						address = url + (url.contains("?") ? "&" : "?") + query;
					}
					conn = (HttpURLConnection) new URL(address).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (post) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(query.getBytes("UTF-8"));
						out.close();
					}
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						listener.onException("HTTP " + code);
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						body.write(buffer, 0, len);
					}
					in.close();
					listener.onComplete(tag, body.toString("UTF-8"));
				} catch (Exception e) {
					listener.onException(e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}

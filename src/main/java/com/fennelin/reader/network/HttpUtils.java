/*
 * Performs a blocking HTTP GET and returns the whole body as a String. It must run off the Android
 * main thread, and any failure is thrown to the caller after the stream and connection are closed.
 */
package com.fennelin.reader.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 简单的HTTP请求工具 */
public class HttpUtils {

	/**
	 * 阻塞式GET请求,返回UTF-8编码的响应内容
	 */
	public static String doActionGet(String url) throws Exception {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Timeouts are in milliseconds: 10 s to connect and 20 s for each read; either one
			// throws when it expires.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Reads in 4 KB chunks until end of stream, buffering the full body in memory.
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			// The body is decoded as UTF-8 whatever charset the server declares.
			return bos.toString("UTF-8");
		} finally {
			if (is != null) {
				is.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

/*
 * Blocking HTTP POST helper: writes an optional body, reads the whole reply and decodes it as
 * UTF-8. On Android it must run off the main thread, where network calls throw
 * NetworkOnMainThreadException.
 */
package com.ixralin.app.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetWorkUtil {
	/**
	 * 同步POST, 返回应答内容
	 */
	public static String sendPostRequest(String url, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and each read wait at most 15 seconds before throwing SocketTimeoutException.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		// A null body still opens and closes the output stream, giving an empty POST.
		if (body != null) {
			out.write(body);
		}
		out.close();
		// For status codes of 400 and above, HttpURLConnection throws an IOException here, and the
		// caller gets the exception rather than the error text.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			result.write(buf, 0, len);
		}
		in.close();
		conn.disconnect();
		return result.toString("UTF-8");
	}
}

/*
 * Reads an HTTP answer as UTF-8 text: getInfo opens a GET to a URL, and read, which ClientInfo's
 * POSTs share, checks the status, copies the body and disconnects.
 */
package com.ellavel.dao;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches a server's answer as text. */
public class JsonDao {
	public static String getInfo(String url) throws Exception {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	/** The body of a 200 answer; any other status throws. */
	static String read(HttpURLConnection conn) throws Exception {
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			// Any non-200 status throws, so callers never parse an error page.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode() + " from " + conn.getURL());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// Runs on success and on a throw alike.
			conn.disconnect();
		}
	}
}

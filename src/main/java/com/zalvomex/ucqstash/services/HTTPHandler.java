/*
 * doGet, doDelete and doPost all pass through send. send opens an HttpURLConnection with a 15 s
 * connect timeout and a 30 s read timeout, writes a form body only for POST, and returns the whole
 * body decoded as UTF-8 whatever charset the server declares. A status of 400 or above throws
 * IOException before the body is read.
 */
package com.zalvomex.ucqstash.services;

import com.zalvomex.ucqstash.list.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Plain HTTP calls to the services. Each returns the response body; a failed connection or an
 * error status throws.
 */
public class HTTPHandler {

	public static String doGet(String url) throws IOException {
		return send(url, "GET", null);
	}

	public static String doDelete(String url) throws IOException {
		return send(url, "DELETE", null);
	}

	public static String doPost(String url, List<BasicNameValuePair> parameters) throws IOException {
		StringBuilder form = new StringBuilder();
		for (BasicNameValuePair parameter : parameters) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(parameter.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8"));
		}
		return send(url, "POST", form.toString());
	}

	private static String send(String url, String method, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// doPost passes a non-null form even when it is empty, so a POST with no parameters
			// still sends an empty body.
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = connection.getOutputStream();
				os.write(form.getBytes("UTF-8"));
				os.close();
			}
			int status = connection.getResponseCode();
			if (status >= 400) {
				throw new IOException("HTTP " + status + " from the server");
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			Utils.CopyStream(is, body);
			is.close();
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on every exception, so no connection is left open.
			connection.disconnect();
		}
	}
}

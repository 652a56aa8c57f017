/*
 * Sends a GET, or a POST with an empty body, on a new thread per call. Once the connection is
 * closed, it hands the status and the decoded body to the callback on that thread.
 */
package com.lorbeza.framework.network;

import com.lorbeza.engine.application.Application;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests, each run on its own thread; the callback is called on that thread.
 */
public class RestRequest {
	/**
	 * In milliseconds, for connecting and for each read separately.
	 */
	private static final int TIMEOUT = 30000;

	public static void httpGet(String url, RestCallback callback) {
		send("GET", url, callback);
	}

	public static void httpPost(String url, RestCallback callback) {
		send("POST", url, callback);
	}

	private static void send(final String method, final String url, final RestCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				RestResult result = new RestResult();
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method);
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					if (method.equals("POST")) {
						connection.setDoOutput(true);
						// Closing the output stream at once sends the POST with a zero-length
						// body.
						connection.getOutputStream().close();
					}
					result.httpStatus = connection.getResponseCode();
					// Statuses of 400 and above come through the error stream, which may be null
					// when there is no body.
					InputStream in = result.httpStatus < 400 ? connection.getInputStream() : connection.getErrorStream();
					result.content = in != null ? read(in) : "";
				} catch (Exception e) {
					Application.trace("RestRequest " + method + " failed : " + e);
					// httpStatus stays 0 when the failure came before the response code; otherwise
					// it keeps the code that was read.
					result.content = "";
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				callback.onFinished(result);
			}
		}).start();
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}

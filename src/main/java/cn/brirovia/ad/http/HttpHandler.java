/*
 * Collects the whole answer into memory and reports it only after the connection is closed. The
 * listener hears exactly one of finishHttpConnection or errorHttpConnection, and never
 * startHttpConnection. AdManager wraps each handler in a new Thread, so both callbacks run off the
 * main thread.
 */
package cn.brirovia.ad.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs postBody to url on the thread that runs it and hands the answer's body to the listener;
 * a null listener sends and forgets.
 */
public class HttpHandler implements Runnable {
	private String url;
	private String postBody;
	private HttpListener listener;

	public HttpHandler(String url, String postBody, HttpListener listener) {
		this.url = url;
		this.postBody = postBody;
		this.listener = listener;
	}

	public void run() {
		// Created before the try so that the success branch after the catch can still read the
		// collected bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/html");
			OutputStream os = conn.getOutputStream();
			os.write(postBody.getBytes("utf-8"));
			os.close();
			int responseCode = conn.getResponseCode();
			// Any status but 200 becomes an exception, so it takes the same error path as a
			// connection failure.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				throw new Exception("Http responseCode is " + responseCode);
			}
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[512];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			conn.disconnect();
		} catch (Exception e) {
			if (listener != null) {
				listener.errorHttpConnection(e);
			}
			return;
		}
		if (listener != null) {
			listener.finishHttpConnection(out.toByteArray());
		}
	}
}

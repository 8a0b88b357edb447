/*
 * Replacement for loopj's AsyncHttpClient: a real HTTP GET with the JDK's HttpURLConnection on a
 * background thread, its result handed to the AsyncHttpResponseHandler on the main looper. A
 * status outside 2xx is a failure.
 */
package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class AsyncHttpClient {

	private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);

	private String userAgent;

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void get(final String url, final AsyncHttpResponseHandler responseHandler) {
		// Each call starts a new Thread instead of using a shared thread pool as loopj's client
		// does. Callbacks are posted to the main looper.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					if (userAgent != null) {
						connection.setRequestProperty("User-Agent", userAgent);
					}
					int status = connection.getResponseCode();
					if (status < 200 || status > 299) {
						connection.disconnect();
						throw new IOException("HTTP " + status + " for " + url);
					}
					final String charset = charsetOf(connection.getContentType());
					InputStream in = connection.getInputStream();
					final String response = IOUtils.toString(in, charset == null ? "UTF-8" : charset);
					in.close();
					mainHandler.post(new Runnable() {
						public void run() {
							responseHandler.onSuccess(response, charset);
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						public void run() {
							responseHandler.onFailure(e);
						}
					});
				}
			}
		}).start();
	}

	private static String charsetOf(String contentType) {
		if (contentType == null) {
			return null;
		}
		Matcher m = CHARSET.matcher(contentType);
		return m.find() ? m.group(1) : null;
	}
}

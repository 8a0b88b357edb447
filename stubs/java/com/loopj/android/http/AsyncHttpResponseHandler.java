/*
 * Replacement for loopj's AsyncHttpResponseHandler in the form this app calls it (no served
 * version has onSuccess(String, String)): the callbacks of an AsyncHttpClient request, called
 * on the main looper.
 */
package com.loopj.android.http;

public class AsyncHttpResponseHandler {

	/**
	 * The body, decoded with the charset of the Content-Type (UTF-8 when it names none), and
	 * that charset, or null when the response names none.
	 */
	public void onSuccess(String response, String charset) {
	}

	public void onFailure(Throwable throwable) {
	}
}

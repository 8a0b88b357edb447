/*
 * HTTP helpers for fetching pages and normalizing URLs. getUrlContent does an asynchronous GET
 * with a chosen user agent. On success it passes the body and its charset to
 * FileManager.saveContent, which continues on an HtmlDataThread; on failure it shows a toast and
 * hides the loading view of a BaseActivity. The other methods build a scheme-host-port prefix,
 * validate http or https URLs, and add a missing scheme.
 */
package com.pelvaza.mobile.android.codeviewer.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelvaza.mobile.android.codeviewer.BaseActivity;
import com.pelvaza.mobile.android.codeviewer.CodeViewerApplication;
import com.pelvaza.mobile.android.codeviewer.R;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.UrlValidator;

public class HttpUtils {
	private static final String TAG = "HttpUtils";

	public static void getUrlContent(final Handler handler, final String url,
			final Activity activity, final boolean open, final String dirName,
			String userAgent, final boolean downloadCssjs) {
		final Context context = CodeViewerApplication.getAppContext();
		final AsyncHttpClient client = new AsyncHttpClient();

		client.setUserAgent(userAgent);

		final String validUrl = makeValidUrl(url);

		client.get(validUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response, String charset) {
				FileManager.saveContent(handler, validUrl, response, charset,
						dirName, open, downloadCssjs);
			}

			@Override
			public void onFailure(Throwable throwable) {
				super.onFailure(throwable);
				Toast.makeText(context,
						context.getText(R.string.retrieve_url_failed),
						Toast.LENGTH_SHORT).show();

				if (activity instanceof BaseActivity) {
					((BaseActivity) activity).hideLoading();
				}
			}
		});

		// Logged right after the request is queued, before any response arrives.
		Log.d(TAG, validUrl);

	}

	public static String getUrlBasePath(String urlAddress) {
		String basePath = "";
		try {
			URL url = new URL(urlAddress);
			String domain = url.getHost();

			basePath = url.getProtocol()
					+ "://"
					+ domain
					+ (url.getPort() == -1 ? "" : ":" + url.getPort());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return basePath;
	}

	public static boolean isValidUrl(String url) {
		// The whole URL is lowercased before validation, and only the http and https schemes are
		// accepted.
		url = url.toLowerCase();

		String[] schemes = { "http", "https" }; // DEFAULT schemes = "http",
												// "https", "ftp"

		UrlValidator urlValidator = new UrlValidator(schemes);
		return urlValidator.isValid(url);
	}

	public static String makeValidUrl(String url) {
		if (!StringUtils.startsWithIgnoreCase(url, "http://") && !StringUtils.startsWithIgnoreCase(url, "https://")) {
			url = "http://" + url;
		} else {
			// The scheme in lower case, as the rest of the app compares it.
			url = url.substring(0, url.indexOf(':')).toLowerCase() + url.substring(url.indexOf(':'));
		}

		return url;
	}
}

/*
 * Plain stand-in for Umeng's analytics agent (an analytics service is not rebuilt): each call
 * only logs that it was made.
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onError(Context context) {
		Log.d(TAG, "onError " + context);
	}

	public static void update(Context context) {
		Log.d(TAG, "update " + context);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context);
	}
}

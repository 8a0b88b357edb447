/*
 * Plain stand-in for Umeng's feedback SDK (a feedback service is not rebuilt): there is no
 * feedback server, so opening it only logs the call.
 */
package com.feedback;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {

	private static final String TAG = "UMFeedbackService";

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.d(TAG, "new reply notification: " + type);
	}

	public static void openUmengFeedbackSDK(Context context) {
		Log.d(TAG, "feedback opened from " + context);
	}
}

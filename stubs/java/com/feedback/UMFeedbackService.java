/*
 * Plain stand-in for Umeng's feedback SDK (a feedback service is not rebuilt): there is no
 * feedback server, so opening it logs the call and says so in a short toast.
 */
package com.feedback;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class UMFeedbackService {

	private static final String TAG = "UMFeedbackService";

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.d(TAG, "new reply notification: " + type);
	}

	public static void openUmengFeedbackSDK(Context context) {
		Log.d(TAG, "feedback opened from " + context);
		Toast.makeText(context, "Feedback has no server in this build", Toast.LENGTH_SHORT).show();
	}
}

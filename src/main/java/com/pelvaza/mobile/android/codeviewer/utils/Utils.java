/*
 * Static helpers for formatting timestamps, deriving the next name in a "name-N" sequence, and
 * reading a user-agent string from the app's resources.
 */
package com.pelvaza.mobile.android.codeviewer.utils;

import android.content.res.Resources;

import com.pelvaza.mobile.android.codeviewer.CodeViewerApplication;
import com.pelvaza.mobile.android.codeviewer.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class Utils {
	private static final String TAG = "Utils";

	public static String long2DateString(long time) {
		Date date = new Date(time);
		// A new formatter per call avoids sharing SimpleDateFormat across threads; output uses the
		// device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	
	/**
	 * Increments a trailing numeric "-N" part, else appends "-1": "src-2" gives "src-3", "src"
	 * gives "src-1", "a-b" gives "a-b-1", "" gives "-1". A numeric part past int range makes
	 * Integer.valueOf throw.
	 */
	public static String getDirNextName(String dirName) {
		String nextName = "";
		String[] nameParts = dirName.split("-");
		// split drops trailing empty strings, so "-" yields an empty array and goes to the else
		// branch, giving "--1".
		if (nameParts.length > 0) {
			String last = nameParts[nameParts.length-1];
			if (!StringUtils.isBlank(last) && StringUtils.isNumeric(last)) {
				int lastNum = Integer.valueOf(last);
				lastNum += 1;
				last = String.valueOf(lastNum);
				nameParts[nameParts.length-1] = last;
				nextName = StringUtils.join(nameParts, "-");
			} else {
				nextName = dirName+"-1";
			}
		} else {
			nextName = dirName+"-1";
		}
		return nextName;
	}
	
	public static String now() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	
	public static String getUserAgentValue(int pos) {
		Resources resources = CodeViewerApplication.getAppContext().getResources();
		String[] values = resources.getStringArray(R.array.pref_user_agent_values);
		// pos must be within the pref_user_agent_values array, or this throws
		// ArrayIndexOutOfBoundsException.
		return values[pos];
	}
}

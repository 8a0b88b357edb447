/*
 * Shared limits and a charset key read across the viewer.
 */
package com.pelvaza.mobile.android.codeviewer;

public final class Constants {
	public final static int MAX_FILE_SIZE = 100 * 1024;//100K

	public final static int MAX_HISTORY_COUNT = 50;
	
	public static final String DEFAULT_CHARSET = "default";

}

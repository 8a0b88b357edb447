/*
 * Holds the shared extraction root that the archive readers build their output paths under.
 */
package com.pelvaza.mobile.android.codeviewer.Archive;

public abstract class BaseArchive {
	
	protected static String UNARCHIVE_DIRNAME = "/sdcard/CodeViewer/.tmp/";
	
}

/*
 * A GreenDroid thumbnail list item with title, summary and icon resource, plus the file path it
 * was built with, readable through getFilePath.
 */
package com.pelvaza.mobile.android.codeviewer.ui;

import greendroid.widget.item.ThumbnailItem;

public class CodeThumbnailItem extends ThumbnailItem {
	private String filePath;
	public CodeThumbnailItem(String title, String summary, int drawableResId, String filePath) {
		super(title, summary, drawableResId);
		this.filePath = filePath;
	}
	
	public String getFilePath() {
		return filePath;
	}
}

/*
 * Holds one note attached to a line of a file, with its text and its add and update times. It also
 * renders the line and the text as the small JSON object the page reads.
 */
package com.pelvaza.mobile.android.codeviewer.model.domain;

import com.pelvaza.mobile.android.codeviewer.utils.JSON;

/**
 * A note on one line (0-based) of a file.
 */
public class Note {
	private String id;
	private String file;
	private int line;
	private String content;
	private long addTime;
	private long updateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * The note as the page reads it, e.g. {"line":2, "content":"..."}.
	 */
	public String toJson() {
		return "{\"line\":" + line + ", \"content\":" + JSON.string(content) + "}";
	}
}

/*
 * Holds one favourite as plain data: an id, the path it points to and the time it was added, each
 * with its own getter and setter and no checks on any value.
 */
package com.pelvaza.mobile.android.codeviewer.model.domain;

/**
 * A favourite file or folder.
 */
public class Fav {
	private String id;
	private String path;
	private long addTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}
}

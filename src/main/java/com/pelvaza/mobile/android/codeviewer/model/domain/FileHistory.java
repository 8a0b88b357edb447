/*
 * Holds one history row as plain data: an id, a file, a path, a count and a last time, each with
 * its own getter and setter.
 */
package com.pelvaza.mobile.android.codeviewer.model.domain;

/**
 * One row of the browsed files history.
 */
public class FileHistory {
	private String id;
	private String file;
	private String path;
	private int times;
	/**
	 * This field is boxed, so getLastTime returns null until setLastTime is called. The setter
	 * takes a primitive long, so once the time is set it cannot be cleared back to null.
	 */
	private Long lastTime;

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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public Long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
}

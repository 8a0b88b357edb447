package com.pelvaza.mobile.android.codeviewer.model.domain;

import java.util.List;

/**
 * A fetched page ready to save: its title, rewritten html, the css/js urls it links and the
 * folder it is saved in.
 */
public class HtmlData {
	private String title;
	private String content;
	private List<String> files;
	private String dirName;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getFiles() {
		return files;
	}

	public void setFiles(List<String> files) {
		this.files = files;
	}

	public String getDirName() {
		return dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}
}

package com.pelvaza.mobile.android.codeviewer.model.domain;

import java.io.File;

/**
 * A File whose directory status comes from its stored name, not from the disk.
 */
public class ArchiveFile extends File {

	private static final long serialVersionUID = -1912587005455989588L;

	public String getArchive() {
		return archive;
	}

	private String archive;
	private String originalFileName;
	
	public String getOriginalFileName() {
		return originalFileName;
	}

	public ArchiveFile(String pathname, String archive) {
		super(pathname);
		this.archive = archive;
		this.originalFileName = pathname;
	}
	
	/**
	 * The folder above this entry in the archive, e.g. "src/" for "src/util/", or the archive
	 * itself for a top-level entry.
	 */
	@Override
	public File getParentFile() {
		return getParent() == null ? new File(archive) : new ArchiveFile(getParent() + "/", archive);
	}

	/**
	 * A name ending in '/' is a directory, e.g. "src/" but not "src/A.java".
	 */
	@Override
	public boolean isDirectory() {
		return this.originalFileName.endsWith("/");
	}
	
	/**
	 * Always the opposite of isDirectory, so every entry is exactly one of the two.
	 */
	@Override
	public boolean isFile() {
		return !this.originalFileName.endsWith("/");
	}
}

/*
 * Sets out what archive readers do: list top-level entries, list one folder's direct entries, and
 * extract a named entry to a local file.
 */
package com.pelvaza.mobile.android.codeviewer.Archive;

import com.pelvaza.mobile.android.codeviewer.model.domain.ArchiveFile;

import java.io.File;
import java.util.List;

public interface IArchive {
	public abstract List<String> getFiles(String fileName);
	public abstract List<String> getInnerDirFiles(String packFile, String innerDir);
	public abstract File getInnerFile(ArchiveFile file);
}

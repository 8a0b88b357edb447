/*
 * Meets the archive interface without reading anything: listing the top level, listing a folder
 * and extracting an entry each return null.
 */
package com.pelvaza.mobile.android.codeviewer.Archive;

import com.pelvaza.mobile.android.codeviewer.model.domain.ArchiveFile;

import java.io.File;
import java.util.List;

public class GzipArchive extends BaseArchive implements IArchive {

	@Override
	public List<String> getFiles(String fileName) {
		return null;
	}

	@Override
	public List<String> getInnerDirFiles(String packFile, String innerDir) {
		return null;
	}

	@Override
	public File getInnerFile(ArchiveFile file) {
		return null;
	}

}

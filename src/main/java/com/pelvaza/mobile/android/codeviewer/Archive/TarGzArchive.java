package com.pelvaza.mobile.android.codeviewer.Archive;

import com.pelvaza.mobile.android.codeviewer.model.domain.ArchiveFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.IOUtils;

/**
 * Works by decompressing to a plain tar and delegating to TarArchive.
 */
public class TarGzArchive extends TarArchive implements IArchive {
	
	/**
	 * Expects a name ending in ".tar.gz": "src.tar.gz" has 10 chars, minus 7 leaves "src", giving
	 * "src.tar", kept under ".tar" + the archive's folder, so that a same-named archive elsewhere
	 * has its own. An existing tar is reused while it carries the archive's time.
	 */
	private File getTarFile(String fileName) throws FileNotFoundException, IOException {
		File file = new File(fileName);
		String fn = file.getName();
		String destTarName = UNARCHIVE_DIRNAME+".tar"+file.getAbsoluteFile().getParent()+"/"+fn.substring(0, fn.length()-".tar.gz".length())+".tar";
		File destTar = new File(destTarName);
		
		// Decompress only once for each version of the archive; later calls read the cached tar. A
		// tar cut short by an error lacks the time and is made again.
		if (!destTar.exists() || destTar.lastModified() != file.lastModified()) {
			destTar.getParentFile().mkdirs();
			FileInputStream gzFin = new FileInputStream(fileName);
			BufferedInputStream bufGzIn = new BufferedInputStream(gzFin);
			FileOutputStream gzOut = null;
			try {
				gzOut = new FileOutputStream(destTarName);
			
				GzipCompressorInputStream gzIn = new GzipCompressorInputStream(bufGzIn);
				byte[] buffer = new byte[4096];
				int n = 0;
				while (-1 != (n = gzIn.read(buffer))) {
					gzOut.write(buffer, 0, n);
				}
				gzOut.close();
				gzIn.close();
				destTar.setLastModified(file.lastModified());
			} finally {
				IOUtils.closeQuietly(gzOut);
				IOUtils.closeQuietly(gzFin);
			}
		}
		
		return destTar;
	}

	@Override
	public List<String> getFiles(String fileName) {
		List<String> files = new ArrayList<String>();
		File tarFile;
		
		try {
			tarFile = getTarFile(fileName);
			files = super.getFiles(tarFile.getAbsolutePath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return files;
	}

	@Override
	public List<String> getInnerDirFiles(String packFile, String innerDir) {
		List<String> list;
		File file = new File(packFile);
		// null when the archive is missing, the same as the other types.
		if (!file.exists()) {
			list = null;
		} else {
			// The root listing goes through getFiles, which decompresses first.
			if (innerDir.equals("/")) {
				list = getFiles(packFile);
			} else {
				list = new ArrayList<String>();
				File tarFile;
				try {
					tarFile = getTarFile(packFile);
					list = super.getInnerDirFiles(tarFile.getAbsolutePath(), innerDir);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return list;
	}

	@Override
	public File getInnerFile(ArchiveFile file) {
		File result = null;
		File packFile = new File(file.getArchive());
		if (packFile.exists()) {
			try {
				File tarFile = getTarFile(packFile.getAbsolutePath());
				// Extraction reads from the ".tar". getDestDirName strips ".tar", so "src.tar.gz"
				// extracts under "src/", the same as "src.tar".
				result = super.getInnerFile(new ArchiveFile(file.getOriginalFileName(), tarFile.getAbsolutePath()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

}

package com.pelvaza.mobile.android.codeviewer.Archive;

import com.pelvaza.mobile.android.codeviewer.model.domain.ArchiveFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Reads zip and jar archives through a streaming reader, rescanning from the start on each call.
 * Listing filters entry names by slash-separated depth and skips names whose last part starts with
 * a dot; a missing archive gives null. Extraction writes one named entry under the shared
 * extraction root, in a folder named after the archive minus its last extension, refusing paths
 * that resolve outside it.
 */
public class ZipJarArchive extends BaseArchive implements IArchive {

	/**
	 * Canonical paths resolve '..' in entry names; the added separator stops a sibling such as
	 * 'app2' from counting as inside 'app'.
	 */
	private static boolean isInsideDir(File dir, File target) throws IOException {
		String dirPath = dir.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(dirPath);
	}

	@Override
	public List<String> getFiles(String fileName) {
		List<String> files;
		File file = new File(fileName);
		if (!file.exists()) {
			files = null;
		} else {
			files = new ArrayList<String>();
			InputStream is = null;
			try {
				is = new FileInputStream(fileName);
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
				ZipEntry ze;
				String entryName;
				
				while ((ze = zis.getNextEntry()) != null) {
					entryName = ze.getName();
					// Only names are needed, so each entry's data is skipped right after its
					// header is read.
					zis.closeEntry();
					
					if (new File(entryName).getName().startsWith(".")) {
						continue;
					}
					
					// keep only top-level entries
					if (StringUtils.split(entryName, "/").length < 2) {
						files.add(entryName);
					}
				}
				
				zis.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(is);
			}
		}
		
		return files;
	}

	@Override
	public List<String> getInnerDirFiles(String packFile, String innerDir) {
		List<String> files;
		File file = new File(packFile);
		if (!file.exists()) {
			files = null;
		} else {
			if (innerDir.equals("/")) {
				files = getFiles(packFile);
			} else {
				files = new ArrayList<String>();
				InputStream is = null;
				try {
					is = new FileInputStream(packFile);
					ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
					ZipEntry ze;
					String entryName;
					
					int idl = StringUtils.split(innerDir, "/").length;
					
					while ((ze = zis.getNextEntry()) != null) {
						entryName = ze.getName();
						zis.closeEntry();
						
						if (new File(entryName).getName().startsWith(".")) {
							continue;
						}
						
						// With innerDir 'res/', idl is 1, so 'res/a.xml' and 'res/img/' (two
						// parts) are listed and 'res/img/b.png' is not; the prefix test is on
						// plain text.
						if (entryName.startsWith(innerDir) && StringUtils.split(entryName, "/").length == idl+1) {
							files.add(entryName);
						}
					}
					
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					IOUtils.closeQuietly(is);
				}
			}
		}
		
		return files;
	}

	@Override
	public File getInnerFile(ArchiveFile file) {
		File result;
		File zipFile = new File(file.getArchive());
		if (!zipFile.exists()) {
			result = null;
		} else {
			String destDirName = "";
			// 'app.v2.jar' splits into three parts and keeps 'app.v2'; a name with no dot is kept
			// whole.
			String[] fd = zipFile.getName().split("\\.");
			if (fd.length > 1) {
				destDirName = StringUtils.join(fd, ".", 0, 
						fd.length-1);
			} else {
				destDirName = zipFile.getName();
			}
			destDirName = UNARCHIVE_DIRNAME+destDirName+"/";
			String destFileName = "";
			InputStream is = null;
			FileOutputStream fout = null;
			
			try {
				is = new FileInputStream(zipFile);
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
				ZipEntry ze;
				String entryName;
				
				while ((ze = zis.getNextEntry()) != null) {
					entryName = ze.getName();
					
					// Exact name match including folders; the break below means only the first
					// match is extracted.
					if (entryName.equals(file.getOriginalFileName())) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						
						byte[] buffer = new byte[1024];
						destFileName = destDirName+ze.getName();
						// A name that resolves outside the folder, for example one with '../',
						// ends the scan with an empty path.
						if (!isInsideDir(new File(destDirName), new File(destFileName))) {
							destFileName = "";
							break;
						}
						File destDir = new File(destFileName).getParentFile();
						if (!destDir.exists()) {
							FileUtils.forceMkdir(destDir);
						}
						fout = new FileOutputStream(destFileName);
						
						// put the data on the destination file
						while (true) {
							// zis.read returns -1 at the end of the current entry, so the loop
							// copies this entry alone; an existing file is overwritten.
							int count = zis.read(buffer);
							if (count == -1) {
								break;
							}
							baos.write(buffer, 0, count);
							byte[] bytes = baos.toByteArray();
							fout.write(bytes);
							baos.reset();
						}
						
						fout.close();
						zis.closeEntry();
						break;
					}
				}
				
				zis.close();
			} catch (IOException e) {
				e.printStackTrace();
				// Any I/O failure also returns a File with an empty path, as does a scan that
				// finds no match.
				destFileName = "";
			} finally {
				IOUtils.closeQuietly(fout);
				IOUtils.closeQuietly(is);
			}
			
			result = new File(destFileName);
		}
		
		return result;
	}

}

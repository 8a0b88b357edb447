/*
 * Lists and extracts tar entries with a streaming reader, rescanning the archive on every call.
 * Listing keeps names at the requested slash depth and drops names whose last part starts with a
 * dot. Extraction copies one named entry into a per-archive folder under the shared extraction
 * root.
 */
package com.pelvaza.mobile.android.codeviewer.Archive;

import com.pelvaza.mobile.android.codeviewer.model.domain.ArchiveFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarInputStream;

public class TarArchive extends BaseArchive implements IArchive {

	/**
	 * Compares canonical paths, so '..' parts in an entry name are resolved first; the appended
	 * separator keeps a sibling such as 'src2' from passing as inside 'src'.
	 */
	private static boolean isInsideDir(File dir, File target) throws IOException {
		String dirPath = dir.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(dirPath);
	}
	
	protected String getDestDirName(File packFile) {
		String destDirName = "";
		// String.split drops trailing empty parts; 'lib.1.tar' gives three parts and joins the
		// first two into 'lib.1', so the folder is the root plus 'lib.1/'.
		String[] pd = packFile.getName().split("\\.");
		if (pd.length > 1) {
			destDirName = StringUtils.join(pd, ".", 0, 
					pd.length-1);
		} else {
			destDirName = packFile.getName();
		}
		destDirName = UNARCHIVE_DIRNAME+destDirName+"/";
		
		return destDirName;
	} 
	
	@Override
	public List<String> getFiles(String fileName) {
		List<String> files = new ArrayList<String>();
		TarInputStream tis = null;
		
		try {
			tis = new TarInputStream(new BufferedInputStream(new FileInputStream(fileName)));
			TarEntry entry;
			String entryName;
			
			while ((entry = tis.getNextEntry()) != null) {
				entryName = entry.getName();
				
				// Tests the last path part only, so hidden files and dot-folders are dropped but
				// files inside a dot-folder are not.
				if (new File(entryName).getName().startsWith(".")) {
					continue;
				}
				
				// StringUtils.split ignores empty tokens, so 'docs/' counts one part and is listed
				// while 'docs/a.txt' counts two and is not.
				if (StringUtils.split(entryName, "/").length < 2) {
					files.add(entryName);
				}
			}
			
			tis.close();
		} catch (FileNotFoundException e) {
			// A missing archive is caught here, so this method gives an empty list where
			// getInnerDirFiles gives null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(tis);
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
				TarInputStream tis = null;
				
				try {
					tis = new TarInputStream(new BufferedInputStream(new FileInputStream(packFile)));
					TarEntry entry;
					String entryName;
					
					int idl = StringUtils.split(innerDir, "/").length;
					
					while ((entry = tis.getNextEntry()) != null) {
						entryName = entry.getName();
						
						if (new File(entryName).getName().startsWith(".")) {
							continue;
						}
						
						// For innerDir 'src/', idl is 1: 'src/Main.java' and 'src/util/' have two
						// parts and are listed, while 'src/util/X.java' has three and is not.
						if (entryName.startsWith(innerDir) && StringUtils.split(entryName, "/").length == idl + 1) {
							files.add(entryName);
						}
					}
					
					tis.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					IOUtils.closeQuietly(tis);
				}
			}
		}
		
		return files;
	}

	@Override
	public File getInnerFile(ArchiveFile file) {
		File result;
		File packFile = new File(file.getArchive());
		if (!packFile.exists()) {
			result = null;
		} else {
			String destDirName = getDestDirName(packFile);
			String destFileName = "";
			TarInputStream tis = null;
			FileOutputStream fout = null;
			
			try {
				tis = new TarInputStream(new BufferedInputStream(new FileInputStream(packFile)));
				TarEntry entry;
				String entryName;
				
				while ((entry = tis.getNextEntry()) != null) {
					entryName = entry.getName();
					
					// Names must match exactly, including any leading folders; the break below
					// means only the first match is written.
					if (entryName.equals(file.getOriginalFileName())) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						
						byte[] buffer = new byte[1024];
						destFileName = destDirName+entryName;
						// An entry that resolves outside the folder leaves destFileName empty, so
						// the returned File has an empty path.
						if (!isInsideDir(new File(destDirName), new File(destFileName))) {
							destFileName = "";
							break;
						}
						File destDir = new File(destFileName).getParentFile();
						if (!destDir.exists()) {
							FileUtils.forceMkdir(destDir);
						}
						fout = new FileOutputStream(destFileName);
						while (true) {
							// The tar stream returns -1 at the end of the current entry's data, so
							// only this entry is copied; an existing file is overwritten.
							int count = tis.read(buffer);
							if (count == -1) {
								break;
							}
							baos.write(buffer, 0, count);
							byte[] bytes = baos.toByteArray();
							fout.write(bytes);
							baos.reset();
						}
						fout.close();
						break;
					}
				}
				
				tis.close();
			} catch (IOException e) {
				e.printStackTrace();
				destFileName = "";
			} finally {
				IOUtils.closeQuietly(fout);
				IOUtils.closeQuietly(tis);
			}
			
			result = new File(destFileName);
		}
		
		return result;
	}

}

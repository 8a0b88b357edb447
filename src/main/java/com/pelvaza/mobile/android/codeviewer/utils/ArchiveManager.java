/*
 * Picks an archive reader by file-name suffix and hands listing and extraction to it. Names ending
 * in .jar or .zip, .tar, .tar.gz and .gzip each get a fresh reader instance on every call. The
 * three dispatch methods share the same suffix chain, and an unmatched name yields an empty list
 * or null instead of an exception.
 */
package com.pelvaza.mobile.android.codeviewer.utils;

import com.pelvaza.mobile.android.codeviewer.Archive.GzipArchive;
import com.pelvaza.mobile.android.codeviewer.Archive.TarArchive;
import com.pelvaza.mobile.android.codeviewer.Archive.TarGzArchive;
import com.pelvaza.mobile.android.codeviewer.Archive.ZipJarArchive;
import com.pelvaza.mobile.android.codeviewer.model.domain.ArchiveFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ArchiveManager {
	private static final String TAG = "ArchiveManager";
	public static String UNARCHIVE_DIRNAME = "/sdcard/CodeViewer/.tmp/";
	
	/**
	 * The suffix test is case-sensitive, so "A.ZIP" is not treated as an archive.
	 */
	public static boolean isArchive(String file){
		return file.endsWith(".jar") || file.endsWith(".zip") 
		|| file.endsWith(".tar") || file.endsWith(".tar.gz"); 
	}
	
	public static List<String> getFiles(String fileName){
		// A ".tar.gz" name does not end with ".tar", so these suffix branches never overlap and
		// their order does not change the result.
		if(fileName.endsWith(".jar") || fileName.endsWith(".zip")){
			return new ZipJarArchive().getFiles(fileName);
		} else if(fileName.endsWith(".tar")){
			return new TarArchive().getFiles(fileName);
		} else if(fileName.endsWith(".tar.gz")){
			return new TarGzArchive().getFiles(fileName);
		} else if(fileName.endsWith(".gzip")){
			return new GzipArchive().getFiles(fileName);
		}
			
		// An unknown suffix gives an empty, mutable list rather than null.
		return new ArrayList<String>();
	}
	
	public static List<String> getInnerDirFiles(String fileName, String innerDir){
		if(fileName.endsWith(".jar") || fileName.endsWith(".zip")){
			return new ZipJarArchive().getInnerDirFiles(fileName, innerDir);
		} else if(fileName.endsWith(".tar")){
			return new TarArchive().getInnerDirFiles(fileName, innerDir);
		} else if(fileName.endsWith(".tar.gz")){
			return new TarGzArchive().getInnerDirFiles(fileName, innerDir);
		} else if(fileName.endsWith(".gzip")){
			return new GzipArchive().getInnerDirFiles(fileName, innerDir);
		}
			
		return new ArrayList<String>();
	}
	
	/**
	 * Dispatches on the archive path returned by file.getArchive(), not on the inner entry's own
	 * name.
	 */
	public static File getInnerFile(ArchiveFile file){		
		String fileName = file.getArchive();
		
		if(fileName.endsWith(".jar") || fileName.endsWith(".zip")){
			return new ZipJarArchive().getInnerFile(file);
		} else if(fileName.endsWith(".tar")){
			return new TarArchive().getInnerFile(file);
		} else if(fileName.endsWith(".tar.gz")){
			return new TarGzArchive().getInnerFile(file);
		} else if(fileName.endsWith(".gzip")){
			return new GzipArchive().getInnerFile(file);
		}
		// Null when the archive suffix matches no reader, so callers must handle a missing file.
		return null;
	}	
}

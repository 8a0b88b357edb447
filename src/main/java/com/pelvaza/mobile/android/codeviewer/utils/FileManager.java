/*
 * Static file helpers. saveContent hands a fetched page to a background HtmlDataThread,
 * getFileContentByLine reads a single line of a file in a given charset, and makeValidFileName
 * escapes a path so it can be embedded in a file URI.
 */
package com.pelvaza.mobile.android.codeviewer.utils;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public final class FileManager {
	private static final String TAG = "FileManager";

	public static void saveContent(Handler handler, String validUrl,
			String response, String charset, String dirName, boolean open,
			boolean downloadCssjs) {
		new HtmlDataThread(handler, validUrl, response, charset, dirName, open,
				downloadCssjs).start();
	}

	public static String getFileContentByLine(String file, int iLine,
			String charset) {
		String lineContent = null;
		FileInputStream fstream = null;
		try {
			fstream = new FileInputStream(file);

			DataInputStream in = new DataInputStream(fstream);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, charset));
			int lines = 0;

			while (true) {
				lineContent = reader.readLine();
				if (lineContent == null || lines == iLine) {
					break;
				}
				lines++;
			}

			reader.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the underlying stream here also covers the path where an exception skipped
			// reader.close().
			IOUtils.closeQuietly(fstream);
		}

		return lineContent;
	}

	public static boolean isValidFile(File f) {
		return (f.exists() && !f.isDirectory());
	}

	/**
	 * Escapes what a URI path can't hold, "%" among it, so that new File(new URI("file:///" + name))
	 * gives back the path.
	 */
	public static String makeValidFileName(String path) {
		// chomp drops one trailing line break and any other "\n" becomes a space. replaceEach then
		// escapes in a single pass, so the "%" it inserts is not escaped again: "a b%" becomes
		// "a%20b%25".
		return StringUtils.replaceEach(StringUtils.replace(StringUtils.chomp(path), "\n", " "),
				new String[] { "%", " ", "|", "?", "#", "\"", "<", ">", "[", "]", "\\", "^", "`", "{", "}" },
				new String[] { "%25", "%20", "%7C", "%3F", "%23", "%22", "%3C", "%3E", "%5B", "%5D", "%5C", "%5E", "%60", "%7B", "%7D" });
	}

}

package com.pelvaza.mobile.android.codeviewer.utils;

import com.pelvaza.mobile.android.codeviewer.Constants;
import com.pelvaza.mobile.android.codeviewer.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.mozilla.universalchardet.UniversalDetector;

public final class CharsetManager {

	public static Map<String, Integer> charsetResourcesMapping = new HashMap<String, Integer>();

	/**
	 * Initialize the map for charset and corresponding resource.
	 */
	static {
		charsetResourcesMapping.put("GBK", R.id.gbk_charset);
		//other charset should be added invoke this put method.
	}

	/**
	 * According to the charset type, find the specified resource.
	 * 
	 * @param type
	 *            charset type
	 * @return
	 */
	public static int getResource(String type) {
		Integer result = charsetResourcesMapping.get(type);
		if (result == null) {
			result = R.drawable.file;
		}
		return result;
	}

	/**
	 * According to the resource id, find the charset type.
	 * 
	 * @param id
	 *            resource id
	 * @return
	 */
	public static String getCharset(int id) {
		String result = Constants.DEFAULT_CHARSET;
		Iterator<String> iter = charsetResourcesMapping.keySet().iterator();
		while (iter.hasNext()) {
			String t = iter.next();
			int cs = charsetResourcesMapping.get(t);
			if (cs == id) {
				result = t;
				break;
			}
		}

		return result;
	}

	public static String getCharSet(File file) {
		String encode = "UTF-8";

		int buffsize = 65536;
		byte[] buff = new byte[buffsize];
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(file),
					buffsize);
			is.mark(buffsize);
			int nread = is.read(buff);
			UniversalDetector detector = new UniversalDetector();
			
			detector.handleData(buff, 0, nread);
			detector.dataEnd();
			encode = detector.getCharset();
			detector.destroy();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (UniversalDetector.DetectorException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(is);
		}

		if (encode == null || encode.length() == 0) {
			encode = "utf-8";
		}

		return encode;
	}
}

/*
 * Maps a type string such as "java" or "tar.gz" to a drawable resource id for its icon. The table
 * is filled once in the static initializer and read through getResource, which falls back to a
 * generic file icon for any key not in it; the four archive keys share one pack icon.
 */
package com.pelvaza.mobile.android.codeviewer.utils;

import com.pelvaza.mobile.android.codeviewer.R;

import java.util.HashMap;
import java.util.Map;

public final class IconManager {
	/**
	 * Public and mutable, so entries put here elsewhere also change what getResource returns;
	 * lookups are exact and case-sensitive, so "JAVA" or ".java" gets the fallback.
	 */
	static public Map<String, Integer> iconResourcesMapping;
	static {
		iconResourcesMapping = new HashMap<String, Integer>();
		iconResourcesMapping.put("as", R.drawable.as);
		iconResourcesMapping.put("asp", R.drawable.asp);
		iconResourcesMapping.put("c", R.drawable.c);
		iconResourcesMapping.put("cpp", R.drawable.cpp);
		iconResourcesMapping.put("cs", R.drawable.cs);
		iconResourcesMapping.put("css", R.drawable.css);
		iconResourcesMapping.put("h", R.drawable.h);
		iconResourcesMapping.put("html", R.drawable.html);
		iconResourcesMapping.put("java", R.drawable.java);
		iconResourcesMapping.put("js", R.drawable.js);
		iconResourcesMapping.put("m", R.drawable.m);
		iconResourcesMapping.put("php", R.drawable.php);
		iconResourcesMapping.put("py", R.drawable.py);
		iconResourcesMapping.put("rb", R.drawable.rb);
		iconResourcesMapping.put("sql", R.drawable.sql);
		iconResourcesMapping.put("txt", R.drawable.txt);
		iconResourcesMapping.put("xml", R.drawable.xml);
		iconResourcesMapping.put("jar", R.drawable.pack);
		iconResourcesMapping.put("zip", R.drawable.pack);
		iconResourcesMapping.put("tar", R.drawable.pack);
		// Matched only when the caller passes the whole compound string; a bare "gz" falls back to
		// the generic icon.
		iconResourcesMapping.put("tar.gz", R.drawable.pack);
	}
	
	public static int getResource(String type) {
		Integer r = iconResourcesMapping.get(type);
		// A null or unknown type lands here, since HashMap.get returns null for both.
		if (r == null) {
			r = R.drawable.file;
		}
		return r;
	}
}

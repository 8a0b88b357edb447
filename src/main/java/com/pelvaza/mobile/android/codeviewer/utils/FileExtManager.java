package com.pelvaza.mobile.android.codeviewer.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class FileExtManager {

	public static Map<String, String> extMapping = new HashMap<String, String>();
	
	static{
		extMapping.put("php4", "php");
		extMapping.put("php5", "php");
		extMapping.put("js", "javascript");
		extMapping.put("m", "cpp");
		extMapping.put("cs", "csharp");
		extMapping.put("py", "python");
		extMapping.put("rb", "ruby");
		extMapping.put("as", "flex");
	}
	
	/**
	 * To change the file extension name according to different language
	 * 
	 * @param ext
	 * @return
	 */
	public static String getExt(String ext) {
		String name;
		if (ext == null || ext.equals("")) {
			name = "java";
		} else {
			name = extMapping.get(ext);
			if (name == null) {
				name = ext;
			}
		}
		return name;
	}

	public static String getExtName(String fileName) {
		String[] nameData = fileName.split("\\.");
		if (nameData.length >= 2) {
			if(fileName.endsWith(".tar.gz")){
				return "tar.gz";
			}
			return nameData[nameData.length - 1];
		}
		return "";
	}

	public static String getFileExtName(File file) {
		return getExtName(file.getName());
	}

	/**
	 * Gets the file extension name and changes it to the relevant language
	 * name, such as "m" --> "cpp", "py" --> "python"
	 * */
	public static String getLangName(File file) {
		String ext = getExtName(file.getName());
		return getExt(ext);
	}
}

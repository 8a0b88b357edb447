package com.pelvaza.mobile.android.codeviewer.utils;

import android.util.Log;

import com.pelvaza.mobile.android.codeviewer.exception.InvalidHtmlException;
import com.pelvaza.mobile.android.codeviewer.model.domain.HtmlData;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlUtils {
	private static final String TAG = "HtmlUtils";

	/**
	 * To judge the file is css or js file by url.
	 * 
	 * @param url
	 * @return true : if it is css or js file. false: if not
	 */
	public static boolean isCssJsFile(String url) {
		return (url.contains(".js?") || url.endsWith(".js") || url
				.contains(".css?") || url.endsWith(".css"));
	}

	/**
	 * Get all the javascript and css files information from the html content.
	 * 
	 * @param content
	 * @return
	 */
	public static List<String> getJsCssLinkFile(String content) {
		List<String> files = new ArrayList<String>();

		if (StringUtils.isBlank(content) || StringUtils.isEmpty(content)) {
			return files;
		}

		Document doc = Jsoup.parse(content);

		Elements elms = doc.select("link[rel=stylesheet], script[src], a[href]");
		Iterator<Element> iter = elms.iterator();

		while (iter.hasNext()) {
			String srcTag = "";
			Element t = iter.next();

			if (t.tagName().equals("link") || t.tagName().equals("a")) {
				srcTag = "href";
			} else if (t.tagName().equals("script")) {
				srcTag = "src";
			} else {
				continue;
			}

			String fileUrl = t.attr(srcTag);
			if (fileUrl.startsWith("/")) {
				try {
					URI uri = new URI(
							"file:///"
									+ FileManager
											.makeValidFileName(fileUrl));
					File file = new File(uri);
					if (file.exists()) {
						files.add(fileUrl);
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				continue;
			}

			try {
				new URL(fileUrl);
				files.add(fileUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		return files;
	}

	/**
	 * Get the relative or referred html files and replace the tag attributes in
	 * the html content into the correct link.
	 * 
	 * @param url
	 *            Http url
	 * @param preDirName
	 *            the sdcard path which is predefined
	 * @param content
	 * @return
	 * @throws InvalidHtmlException 
	 */
	public static HtmlData getDataAndReplaceJsCssFile(String url,
			String preDirName, String content, boolean downloadCssjs) throws InvalidHtmlException {
		HtmlData data = new HtmlData();
		List<String> files = new ArrayList<String>();

		Document doc = Jsoup.parse(content);
		Log.d(TAG, "content:" + content);
		// The title names one folder and its file, so a "/" in it can't lead out of preDirName.
		String title = StringUtils.replace(doc.title(), "/", "_");
		
		if(StringUtils.isBlank(title)){
			throw new InvalidHtmlException();
		}
		
		String dirName = preDirName + title + "/";
		dirName = StringUtils.replace(dirName, "\n", " ");
		try {
			URI uri = new URI("file:///"
					+ FileManager.makeValidFileName(dirName));
			File dir = new File(uri);
			if (dir.exists()) {
				title = Utils.getDirNextName(title);
				dirName = preDirName + title + "/";
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		if(downloadCssjs){
			Elements elms = doc.select("link[rel=stylesheet], script[src], a[href]");
			Iterator<Element> iter = elms.iterator();
	
			while (iter.hasNext()) {
				String srcTag = "";
				Element t = iter.next();
	
				if (t.tagName().equals("a")) {
					srcTag = "href";
	
					String fileUrl = t.attr(srcTag);
					if(!isValidSchema(fileUrl)){
						if (fileUrl.startsWith("/")) {
							fileUrl = HttpUtils.getUrlBasePath(url) + fileUrl;
						} else{
							int spos = url.lastIndexOf("/");
							if(spos != -1 && spos > schemaLength(url)){
								fileUrl = url.substring(0, spos + 1) + fileUrl;
							} else{
								fileUrl = url + "/" + fileUrl;
							}
						}
						
						t.attr(srcTag, fileUrl);
					}
					
					continue;
				} else if (t.tagName().equals("link")) {
					srcTag = "href";
				} else if (t.tagName().equals("script")) {
					srcTag = "src";
				} else {
					continue;
				}
	
				String fileUrl = t.attr(srcTag);
				if (isValidSchema(fileUrl)) {
					t.attr(srcTag,
							dirName + getUrlFilePath(fileUrl));
					files.add(fileUrl);
					continue;
				} 
				
				int spos = url.lastIndexOf("/");
				if (spos != -1 && spos > schemaLength(url)) {
					fileUrl = (fileUrl.startsWith("/") ? HttpUtils.getUrlBasePath(url) : url.substring(0, spos + 1)) + fileUrl;
				} else {
					if (fileUrl.startsWith("/")) {
						fileUrl = url + fileUrl;
					} else {
						fileUrl = url + "/" + fileUrl;
					}
				}
				
				// Named by the resolved address, as saveCssJs saves it.
				t.attr(srcTag,
						dirName + getUrlFilePath(fileUrl));
				files.add(fileUrl);
			}
		}
		data.setTitle(title);
		data.setContent(doc.html());
		data.setFiles(files);
		data.setDirName(dirName);

		return data;
	}

	private static int schemaLength(String fileUrl) {
		return fileUrl.startsWith("http://") ? "http://".length() : fileUrl
				.startsWith("https://") ? "https://".length() : 0;
	}
	
	private static boolean isValidSchema(String fileUrl){
		return fileUrl.startsWith("http://") || fileUrl.startsWith("https://");
	}

	/**
	 * To get the file path of the full link.
	 * @param fileUrl the file url from the client.
	 * @return the file path.
	 */
	private static String getUrlFilePath(String fileUrl) {
		int spos = 0;
		if (isValidSchema(fileUrl)) {
			fileUrl = fileUrl.substring(schemaLength(fileUrl), fileUrl.length());
			spos = fileUrl.indexOf("/");
		} 
		
		String filePath = fileUrl.substring(spos, fileUrl.lastIndexOf("?") == -1 ? fileUrl
				.length() : fileUrl.lastIndexOf("?"));
		if (filePath.startsWith("/")) {
			filePath = filePath.substring(1, filePath.length());
		}
		
		return filePath;
	}

}

/*
 * Saves a fetched web response to storage on a background thread, then reports the outcome through
 * BaseThread. A URL that looks like CSS or JS is written beneath an existing dirName by saveCssJs.
 * Any other response is parsed by HtmlUtils into a page stored as title.html in a new per-page
 * folder under HTML_SAVE_DIRNAME. When downloadCssjs is set, the page's stylesheet and script URLs
 * are fetched again, and each response comes back into a new HtmlDataThread with that folder as
 * its dirName.
 */
package com.pelvaza.mobile.android.codeviewer.utils;

import android.os.Handler;
import android.util.Log;

import com.pelvaza.mobile.android.codeviewer.exception.InvalidHtmlException;
import com.pelvaza.mobile.android.codeviewer.model.domain.HtmlData;
import com.pelvaza.mobile.android.codeviewer.model.manager.PrefManager;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class HtmlDataThread extends BaseThread {
	private static final String TAG = "HtmlDataThread";
	public static String HTML_SAVE_DIRNAME = "/sdcard/CodeViewer/htmlsource/";
	public static String UNZIP_DIRNAME = "/sdcard/CodeViewer/.tmp/";
	private String url;
	private String content;
	private String charset;
	private String dirName;
	private boolean open;
	private boolean downloadCssjs;

	public HtmlDataThread(Handler handler, String url, String content,
			String charset, String dirName, boolean open, boolean downloadCssjs) {
		super(handler);
		this.url = url;
		this.content = content;
		this.charset = charset;
		this.dirName = dirName;
		this.open = open;
		this.downloadCssjs = downloadCssjs;
	}

	public void run() {
		String fileName = "";
		try {
			fileName = saveContent();
			// Only a blank page title, signalled by InvalidHtmlException, sets success to false.
			// An I/O or URI failure inside saveContent gives a null filename while success stays
			// true.
			bundle.putBoolean("success", true);
		} catch (InvalidHtmlException e) {
			bundle.putBoolean("success", false);
			e.printStackTrace();
		}
		bundle.putString("filename", fileName);
		bundle.putBoolean("open", open);

		super.run();
	}

	/**
	 * @return
	 * @throws InvalidHtmlException 
	 */
	public String saveContent() throws InvalidHtmlException {
		String fileName = "";
		
		if (HtmlUtils.isCssJsFile(url)) {
			fileName = saveCssJs();
		} else {
			if (StringUtils.isBlank(charset)) {
				charset = "UTF-8";
			}

			HtmlData htmlData = HtmlUtils.getDataAndReplaceJsCssFile(url,
					HTML_SAVE_DIRNAME, content, downloadCssjs);

			// dirName is replaced by the folder HtmlUtils chose, which is made unique when a
			// folder with that title already exists.
			dirName = htmlData.getDirName();

			String title = htmlData.getTitle();
			if(title == null || title.length() <= 0) {
				title = "default";
			}
			
			Log.d(TAG, title);
			try {
				// Paths go through a file URI built from makeValidFileName so that spaces, "%" and
				// similar characters in the title survive the conversion back to a File.
				URI uri = new URI("file:///"
						+ FileManager.makeValidFileName(dirName));
				File dir = new File(uri);
				fileName = dirName + title + ".html";

				Log.d(TAG, "file:" + dir.getAbsolutePath());

				FileUtils.forceMkdir(dir);

				content = htmlData.getContent();
				URI uri1 = new URI("file:///"
						+ FileManager.makeValidFileName(fileName));
				FileUtils.writeStringToFile(new File(uri1), content, charset);

				if (downloadCssjs) {
					List<String> files = htmlData.getFiles();
					Iterator<String> iter = files.iterator();

					String ua = Utils.getUserAgentValue(PrefManager
							.getInstance().getUserAgentOption());

					while (iter.hasNext()) {
						String file = iter.next();
						// With no handler the result is saved without being reported. The shared
						// dirName makes each resource land inside this page's folder.
						HttpUtils
								.getUrlContent(null, file, null, false, dirName, ua, false);
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
				fileName = null;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				fileName = null;
			}
		}
		return fileName;
	}

	public String saveCssJs() {
		String[] urld = url.split("/");
		url = StringUtils.join(urld, '/', 3, urld.length);
		String fileName = dirName
				+ url.substring(0, url.lastIndexOf("?") == -1 ? url.length()
						: url.lastIndexOf("?"));

		File file = new File(fileName);
		try {
			File baseDir = new File(new URI("file:///"
					+ FileManager.makeValidFileName(dirName)));
			File target = new File(new URI("file:///"
					+ FileManager.makeValidFileName(fileName)));
			// Comparing canonical paths turns "../" segments into a real location, so a URL path
			// that climbs out of dirName is rejected before anything is written.
			if (!isInsideDir(baseDir, target)) {
				throw new IOException("Path is outside of directory: " + fileName);
			}

			if (!file.getParentFile().exists()) {
				URI uri = new URI("file:///"
						+ FileManager.makeValidFileName(file.getParent()));
				File dir = new File(uri);
				FileUtils.forceMkdir(dir);
			}

			URI uri = new URI("file:///"
					+ FileManager.makeValidFileName(fileName));
			FileUtils.writeStringToFile(new File(uri), content, charset);
		} catch (IOException e) {
			e.printStackTrace();
			fileName = null;
		} catch (URISyntaxException e) {
			e.printStackTrace();
			fileName = null;
		}

		return fileName;

	}

	/**
	 * The appended separator stops a sibling such as "/x/dir2" from matching the base "/x/dir".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

}

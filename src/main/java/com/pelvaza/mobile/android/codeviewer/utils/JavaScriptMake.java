/*
 * Drives the code page in a WebView by building "javascript:" URLs that call page functions
 * (iniData, update_note, delete_note, update_notes and the three settings handlers). Code and
 * notes travel as Base64-encoded JSON, while flags and settings go in as literals read fresh from
 * the activity on each call. showNoteDlg goes the other way, passing a line position from the page
 * to the activity's note window. The page must already define these functions for the calls to
 * have any effect.
 */
package com.pelvaza.mobile.android.codeviewer.utils;

import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import com.pelvaza.mobile.android.codeviewer.CodeViewActivity;
import com.pelvaza.mobile.android.codeviewer.model.domain.Note;
import com.pelvaza.mobile.android.codeviewer.model.domain.PageData;
import com.pelvaza.mobile.android.codeviewer.model.manager.NoteManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class JavaScriptMake {
	private static final String TAG = "JavaScriptMake";
	
	private WebView view;
	private CodeViewActivity activity;
	private String file;
	private String code;
	private String lang;
	private int line;
	
	public JavaScriptMake(WebView view, CodeViewActivity activity, 
			String file, String code, String lang, int line
	) {
		this.view = view;
		this.activity = activity;
		this.file = file;

		this.code = code; this.lang = lang; this.line = line;
	}
	
	/**
	 * Runs loadUrl on the caller's thread, unlike the note methods, so it must be called on the UI
	 * thread; theme and font size are inserted unescaped.
	 */
	public void notifyReady() {
		// lang and file are escaped so they stay inside the JS string literals
		String url = "javascript:iniData('" + this.iniData(this.code) 
				+ "', '"+StringEscapeUtils.escapeJavaScript(this.lang)
				+ "', '"+StringEscapeUtils.escapeJavaScript(this.file)
				+ "', " + this.line
				+ ", "+this.activity.getIsLineWrapped()
				+ ", '"+this.activity.getCodeTheme()
				+ "', '"+this.activity.getFontsize()+"')";
		Log.d(TAG, "url:"+url);
		view.loadUrl(url);
	}
	
	public void updateNote(final Note note) {
		// WebView must be touched on the UI thread, so the URL is built and loaded inside a
		// Runnable posted to it.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.d(TAG, "json:"+note.toJson());
				// Base64 output holds only letters, digits, '+', '/' and '=', so quotes or
				// newlines in the JSON cannot end the JS string; getBytes uses the platform
				// charset, which the page must decode to match.
				String url = "javascript:update_note('" + 
						new String(Base64.encodeBase64(note.toJson().getBytes())) +
						"')";
				Log.d(TAG, "url:"+url);
				view.loadUrl(url);
			}
		});
	}
	
	public void deleteNote(final Note note) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				view.loadUrl("javascript:delete_note('" + 
						new String(Base64.encodeBase64(note.toJson().getBytes())) +
						"')");
			}
		});
	}
	
	private String iniData(String code) {
		// Notes are re-read from NoteManager on every call, so the page gets the current set for
		// this file.
		List<Note> notes = NoteManager.getInstance().getByFile(file);
		PageData pd = new PageData();
		pd.setCode(code);
		pd.setNotes(notes);
		
		String json = pd.toJson();
		Log.d(TAG, "json:"+json);
		return new String(Base64.encodeBase64(json.getBytes()));
	}
	
	public void showNoteDlg(String linePos) {
		activity.showNoteWindow(linePos);
	}
	
	/**
	 * Loads the notes of this file and passes them to the page as a
	 * Base64-encoded JSON array.
	 */
	public void loadNotes() {
		List<Note> notes = NoteManager.getInstance().getByFile(this.file);
		List<String> result = new ArrayList<String>();
		Iterator<Note> iter = notes.iterator();
		while(iter.hasNext()) {
			Note note = iter.next();
			result.add(note.toJson());
		}
		
		// Two notes give "[{...},{...}]" and no notes give "[]", so the page always receives a
		// JSON array.
		final String json = "[" + StringUtils.join(result, ",") + "]";
		activity.runOnUiThread(new Runnable() {
			public void run() {
				view.loadUrl("javascript:update_notes('" + 
						new String(Base64.encodeBase64(json.getBytes())) + 
						"')");
			}
		});
	}
	
	public void notifyLineWrappedChanged() {
		// The screen width in pixels goes with the wrap flag, letting the page size wrapped lines.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager()
			.getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;

		String url = "javascript:lineWrappedChanged("
				+ this.activity.getIsLineWrapped()
				+", " + widthPixels +")";
		view.loadUrl(url);
	}
	
	public void notifyThemeChanged() {
		String url = "javascript:themeChanged('" + this.activity.getCodeTheme()+"')";
		view.loadUrl(url);
	}
	
	public void notifyFontsizeChanged() {
		String url = "javascript:fontsizeChanged('" + this.activity.getFontsize()+"')";
		view.loadUrl(url);
	}
}

/*
 * Holds a page's source text and its notes, and turns both into one JSON object: the code is
 * escaped by JSON.string and each note contributes its own toJson output inside a notes array.
 */
package com.pelvaza.mobile.android.codeviewer.model.domain;

import com.pelvaza.mobile.android.codeviewer.utils.JSON;

import java.util.Iterator;
import java.util.List;

public class PageData {
	private String code;
	private List<Note> notes;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<Note> getNotes() {
		return notes;
	}

	public void setNotes(List<Note> notes) {
		this.notes = notes;
	}

	private static final String TAG = "PageData";
	
	public String toJson(){
		String json = "{\"code\":";
		json += JSON.string(code);
		json += ", \"notes\":";
		Iterator<Note> iter = notes.iterator();
		String notesJson = "";
		while (iter.hasNext()){
			Note note = iter.next();
			notesJson += note.toJson() +",";
		}
		// Drops the comma after the last note, so "{a},{b}," becomes "{a},{b}"; with no notes the
		// array stays "[]".
		if (notes.size() > 0 ){
			notesJson = notesJson.substring(0, notesJson.length() - 1);
		}
		notesJson = "["+notesJson +"]";
		json += notesJson;
		json += "}";
		return json;
	}
}

/*
 * Stores line notes in the table named comment, each tied to a file path and a line number, with
 * add and update times in epoch milliseconds. The lazily built single instance creates the table
 * on construction, and FileHistoryManager calls insertSamples to seed one note on its sample file.
 * Lists come back newest update first, and update and delete address a note by its id, so the Note
 * must come from one of the getters.
 */
package com.pelvaza.mobile.android.codeviewer.model.manager;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvaza.mobile.android.codeviewer.CodeViewerApplication;
import com.pelvaza.mobile.android.codeviewer.R;
import com.pelvaza.mobile.android.codeviewer.model.domain.Note;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoteManager extends DBManager {

	private String table = "comment";

	private static NoteManager instance = null;

	private NoteManager() {
		String ddl = "CREATE TABLE IF NOT EXISTS comment (" + "id INTEGER "
				+ " PRIMARY KEY AUTOINCREMENT DEFAULT NULL,"
				+ "line INTEGER,file text," + "content text, "
				+ "add_time REAL, update_time REAL)";
		db.acquireReference();
		db.execSQL(ddl);
	}

	public static NoteManager getInstance() {
		if (instance == null) {
			instance = new NoteManager();
		}
		return instance;
	}

	public void insertSamples(String filename) {
		// Seeds only when the whole table is empty, whatever file any existing notes belong to.
		if (getCount() < 1) {
			Date now = new Date();
			Note comment = new Note();
			comment.setFile(filename);
			comment.setAddTime(now.getTime());
			comment.setUpdateTime(now.getTime());
			comment.setLine(2);
			comment.setContent(CodeViewerApplication.getAppContext()
					.getText(R.string.sample_note).toString());
			insert(comment);
		}
	}

	/**
	 * Counts by running a query over all ids; the sort order does not change the count.
	 */
	public int getCount() {
		Cursor cur = db.query(table, new String[] { "id" }, null, null, null,
				null, "update_time desc");
		int count = cur.getCount();
		cur.close();
		return count;
	}

	public List<Note> getByFile(String file) {
		List<Note> result = new ArrayList<Note>();
		String[] cols = new String[] { "id", "file", "line", "content",
				"add_time", "update_time" };
		Cursor cur = db.query(table, cols, "file=?", new String[] { file },
				null, null, "update_time desc");
		while (cur.moveToNext()) {
			Note comment = new Note();
			comment.setId(cur.getString(cur.getColumnIndex("id")));
			comment.setFile(cur.getString(cur.getColumnIndex("file")));
			comment.setLine(cur.getInt(cur.getColumnIndex("line")));
			comment.setContent(cur.getString(cur.getColumnIndex("content")));
			comment.setAddTime(cur.getLong(cur.getColumnIndex("add_time")));
			comment.setUpdateTime(cur.getLong(cur.getColumnIndex("update_time")));
			result.add(comment);
		}
		cur.close();
		return result;
	}

	public Note getByFileAndLine(String file, Integer line) {
		Note comment = null;
		String[] cols = new String[] { "id", "file", "line", "content",
				"add_time", "update_time" };
		// The line is bound as text, e.g. 2 as "2"; the column's INTEGER affinity turns it back
		// into a number for the comparison.
		Cursor cur = db.query(table, cols, "file=? and line=?", new String[] {
				file, String.valueOf(line) }, null, null, null);
		// If several notes share the file and line, only the first returned is read; none gives
		// null.
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			comment = new Note();
			comment.setId(cur.getString(cur.getColumnIndex("id")));
			comment.setFile(cur.getString(cur.getColumnIndex("file")));
			comment.setLine(cur.getInt(cur.getColumnIndex("line")));
			comment.setContent(cur.getString(cur.getColumnIndex("content")));
			comment.setAddTime(cur.getLong(cur.getColumnIndex("add_time")));
			comment.setUpdateTime(cur.getLong(cur.getColumnIndex("update_time")));
		}
		cur.close();
		return comment;
	}

	public void insert(Note comment) {
		ContentValues values = new ContentValues();
		values.put("file", comment.getFile());
		values.put("line", comment.getLine());
		values.put("content", comment.getContent());
		values.put("add_time", comment.getAddTime());
		values.put("update_time", comment.getUpdateTime());
		db.insert(table, null, values);
	}

	/**
	 * Releases one reference on this manager's handle; the extra one taken in the constructor
	 * keeps it open after a single call.
	 */
	public void close() {
		db.close();
	}

	/**
	 * Writes every column from the Note, add_time included, so the caller must carry the original
	 * add_time and set a new update_time itself.
	 */
	public void update(Note comment) {
		ContentValues values = new ContentValues();
		values.put("file", comment.getFile());
		values.put("line", comment.getLine());
		values.put("content", comment.getContent());
		values.put("add_time", comment.getAddTime());
		values.put("update_time", comment.getUpdateTime());
		db.update(table, values, "id=?", new String[] { comment.getId() });
	}

	public void delete(Note comment) {
		db.delete(table, "id=?", new String[] { comment.getId() });
	}

	public List<Note> getAll() {
		List<Note> result = new ArrayList<Note>();
		String[] cols = new String[] { "id", "file", "line", "content",
				"add_time", "update_time" };
		Cursor cur = db.query(table, cols, null, null, null, null,
				"update_time desc");
		while (cur.moveToNext()) {
			Note comment = new Note();
			comment.setId(cur.getString(cur.getColumnIndex("id")));
			comment.setFile(cur.getString(cur.getColumnIndex("file")));
			comment.setLine(cur.getInt(cur.getColumnIndex("line")));
			comment.setContent(cur.getString(cur.getColumnIndex("content")));
			comment.setAddTime(cur.getLong(cur.getColumnIndex("add_time")));
			comment.setUpdateTime(cur.getLong(cur.getColumnIndex("update_time")));
			result.add(comment);
		}
		cur.close();
		return result;
	}
}

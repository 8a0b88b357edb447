/*
 * Records opened files in the file_history table, with a name, a path, an open count and a
 * last-opened time in epoch milliseconds. The single lazily built instance creates the table and,
 * while it is empty, seeds it with a sample file copied from the app assets plus a sample note
 * stored through NoteManager. getRecent lists rows newest first and deleteMostEarly removes the
 * oldest; getByPath finds a row by path and update rewrites a row by its id.
 */
package com.pelvaza.mobile.android.codeviewer.model.manager;

import android.content.ContentValues;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.util.Log;

import com.pelvaza.mobile.android.codeviewer.CodeViewerApplication;
import com.pelvaza.mobile.android.codeviewer.model.domain.FileHistory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class FileHistoryManager extends DBManager {
	private static final String TAG = "FileHistoryManager";

	private String table = "file_history";

	private static FileHistoryManager instance = null;

	private FileHistoryManager() {
		String ddl = "CREATE TABLE IF NOT EXISTS file_history (" + "id INTEGER "
				+ " PRIMARY KEY AUTOINCREMENT DEFAULT NULL," + "file text,"
				+ "path text," + "times INTEGER,last_time REAL" + ")";
		db.acquireReference();
		db.execSQL(ddl);
		// Must run after the CREATE TABLE, since getCount queries the table.
		insertSamples();
	}

	private void insertSamples() {
		if (getCount() < 1) {
			Date now = new Date();
			FileHistory history = new FileHistory();
			history.setFile("HelloWorld.java");
			history.setLastTime(now.getTime());
			history.setTimes(0);
			history.setPath("HelloWorld.java");
			AssetManager am = CodeViewerApplication.getAppContext()
					.getAssets();
			InputStream is = null;
			try {
				File f = new File(CodeViewerApplication.getAppContext()
						.getFilesDir()
						+ File.separator
						+ "HelloWorld.java");
				// An existing copy ends seeding here, so neither the history row nor the sample
				// note is written.
				if(f.exists()){
					return;
				}
				// The row keeps the absolute path of the copy, replacing the bare name set above;
				// the sample note is keyed by this same path.
				history.setPath(f.getAbsolutePath());
				is = am.open("samples/HelloWorld.java");
				StringWriter writer = new StringWriter();
				IOUtils.copy(is, writer);
				String content = writer.toString();
				FileUtils.writeStringToFile(f, content);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} finally {
				IOUtils.closeQuietly(is);
			}
			insert(history);
			NoteManager.getInstance().insertSamples(history.getPath());
		}
	}

	public static FileHistoryManager getInstance() {
		if (instance == null) {
			instance = new FileHistoryManager();
		}
		return instance;
	}

	/**
	 * Counts by loading and mapping every row through getRecent.
	 */
	public int getCount() {
		return getRecent().size();
	}

	public FileHistory getByPath(String path) {
		Log.d(TAG, "path:" + path);
		String[] cols = new String[] { "id", "file", "path", "times",
				"last_time" };
		Cursor cur = db.query(table, cols, "path=?", new String[] { path },
				null, null, null);
		FileHistory history;
		// Only the first row is read when several share a path; no match gives null.
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			history = new FileHistory();
			history.setId(cur.getString(cur.getColumnIndex("id")));
			history.setFile(cur.getString(cur.getColumnIndex("file")));
			history.setPath(cur.getString(cur.getColumnIndex("path")));
			history.setTimes(cur.getInt(cur.getColumnIndex("times")));
			history.setLastTime(cur.getLong(cur.getColumnIndex("last_time")));
			cur.close();
		} else {
			cur.close();
			history = null;
		}
		return history;
	}

	public void insert(FileHistory history) {
		ContentValues values = new ContentValues();
		values.put("file", history.getFile());
		values.put("path", history.getPath());
		values.put("times", history.getTimes());
		values.put("last_time", history.getLastTime());
		db.insert(table, null, values);
	}

	public List<FileHistory> getRecent() {
		List<FileHistory> result = new ArrayList<FileHistory>();
		String[] cols = new String[] { "id", "file", "path", "times",
				"last_time" };
		Cursor cur = db.query(table, cols, null, null, null, null,
				"last_time desc");
		while (cur.moveToNext()) {
			FileHistory history = new FileHistory();
			history.setId(cur.getString(cur.getColumnIndex("id")));
			history.setFile(cur.getString(cur.getColumnIndex("file")));
			history.setPath(cur.getString(cur.getColumnIndex("path")));
			history.setTimes(cur.getInt(cur.getColumnIndex("times")));
			history.setLastTime(cur.getLong(cur.getColumnIndex("last_time")));
			result.add(history);
		}
		cur.close();
		return result;
	}

	public void update(FileHistory history) {
		ContentValues values = new ContentValues();
		values.put("file", history.getFile());
		values.put("path", history.getPath());
		values.put("times", history.getTimes());
		values.put("Last_time", history.getLastTime());
		db.update(table, values, "id=?", new String[] { history.getId() });
	}

	/**
	 * Deletes the one row with the smallest last_time; on an empty table the subquery yields NULL,
	 * which matches no id, so nothing is removed.
	 */
	public void deleteMostEarly() {
		String sql = "delete from " + table + " where id = ";
		sql += "(select id from ";
		sql += table + " order by last_time asc limit 1)";
		db.execSQL(sql);
	}
}

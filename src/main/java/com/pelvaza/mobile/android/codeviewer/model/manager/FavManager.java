/*
 * Keeps favourite file paths in the fav table, each row with an auto-assigned id and an add_time
 * in epoch milliseconds. getInstance lazily builds one shared instance whose constructor creates
 * the table if absent. Reads map cursor rows into Fav objects, and update and delete address a row
 * by the Fav's id, so the Fav must come from getByPath or getAll.
 */
package com.pelvaza.mobile.android.codeviewer.model.manager;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvaza.mobile.android.codeviewer.model.domain.Fav;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FavManager extends DBManager {

	private String table = "fav";

	private static FavManager instance = null;

	private FavManager() {
		String ddl = "CREATE TABLE IF NOT EXISTS fav (" + "id INTEGER "
				+ " PRIMARY KEY AUTOINCREMENT DEFAULT NULL,path text,add_time REAL"
				+ ")";
		// Adds a reference to this handle, so a single close() call alone does not close the
		// database.
		db.acquireReference();
		db.execSQL(ddl);
	}

	public static FavManager getInstance() {
		if (instance == null) {
			instance = new FavManager();
		}
		return instance;
	}

	public Fav getByPath(String path) {
		String[] cols = new String[] { "id", "path", "add_time" };
		Cursor cur = db.query(table, cols, "path=?", new String[] { path },
				null, null, null);
		Fav fav;
		// With duplicate paths only the first returned row is read; no match gives null.
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			fav = new Fav();
			fav.setId(cur.getString(cur.getColumnIndex("id")));
			fav.setPath(cur.getString(cur.getColumnIndex("path")));
			fav.setAddTime(cur.getLong(cur.getColumnIndex("add_time")));
			cur.close();
		} else {
			cur.close();
			fav = null;
		}
		return fav;
	}

	public void insert(Fav fav) {
		ContentValues values = new ContentValues();
		values.put("path", fav.getPath());
		values.put("add_time", fav.getAddTime());
		db.insert(table, null, values);
	}

	public List<Fav> getAll() {
		List<Fav> result = new ArrayList<Fav>();
		String[] cols = new String[] { "id", "path", "add_time" };
		Cursor cur = db.query(table, cols, null, null, null, null,
				"add_time desc");
		while (cur.moveToNext()) {
			Fav fav = new Fav();
			fav.setId(cur.getString(cur.getColumnIndex("id")));
			fav.setPath(cur.getString(cur.getColumnIndex("path")));
			fav.setAddTime(cur.getLong(cur.getColumnIndex("add_time")));
			result.add(fav);
		}
		cur.close();
		return result;
	}

	public void close() {
		db.close();
	}

	public void update(Fav fav) {
		ContentValues values = new ContentValues();
		values.put("path", fav.getPath());
		values.put("add_time", fav.getAddTime());
		db.update(table, values, "id=?", new String[] { fav.getId() });
	}

	public void delete(Fav fav) {
		db.delete(table, "id=?", new String[] { fav.getId() });
	}
	
	/**
	 * Stamps the current time in epoch milliseconds and inserts without checking for an existing
	 * row, so adding one path twice stores two rows.
	 */
	public void addFileToFav(String filename){
		Fav fav = new Fav();
		fav.setPath(filename);
		fav.setAddTime(new Date().getTime());
		insert(fav);
	}
	
	/**
	 * Expects the path to be a favourite already; only the first matching row, found by getByPath,
	 * is deleted by its id.
	 */
	public void deleteFileFromFav(String filename){
		Fav fav = getByPath(filename);
		delete(fav);
	}
}

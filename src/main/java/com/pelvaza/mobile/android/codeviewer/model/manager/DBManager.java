/*
 * Base for the database managers: its constructor opens, creating it on first use, the app-private
 * SQLite file info.db and keeps the handle in db for subclasses.
 */
package com.pelvaza.mobile.android.codeviewer.model.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvaza.mobile.android.codeviewer.CodeViewerApplication;

public class DBManager {
	protected SQLiteDatabase db = null;

	public DBManager() {
		this.db = CodeViewerApplication.getAppContext()
				.openOrCreateDatabase("info.db", Context.MODE_PRIVATE, null);
	}
}

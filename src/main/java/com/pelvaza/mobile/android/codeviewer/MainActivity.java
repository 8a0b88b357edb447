/*
 * Builds the start screen from two entries that launch the file and URL pickers, a separator, and
 * the recent history from FileHistoryManager. The list is rebuilt on each resume. When the screen
 * is launched with a file: URI, onStart opens that file in the code viewer.
 */
package com.pelvaza.mobile.android.codeviewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.pelvaza.mobile.android.codeviewer.model.domain.FileHistory;
import com.pelvaza.mobile.android.codeviewer.model.manager.FileHistoryManager;
import com.pelvaza.mobile.android.codeviewer.ui.CodeThumbnailItem;
import com.pelvaza.mobile.android.codeviewer.utils.FileExtManager;
import com.pelvaza.mobile.android.codeviewer.utils.IconManager;
import com.pelvaza.mobile.android.codeviewer.utils.Utils;

import greendroid.widget.item.SeparatorItem;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends BaseListActivity {

	private static final String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(R.string.app_name);
		setListAdapter(adapter);
		super.onCreate(savedInstanceState);
	}

	private void setRecentHistories() {
		adapter.clear();
		adapter.add(createTextItem(R.string.open_file, FilePickerActivity.class));
		adapter.add(createTextItem(R.string.open_url, UrlPickerActivity.class));
		adapter.add(new SeparatorItem(getString(R.string.recent_files)));
		List<FileHistory> recentHistories = FileHistoryManager.getInstance()
				.getRecent();
		Iterator<FileHistory> iter = recentHistories.iterator();
		while (iter.hasNext()) {
			FileHistory history = iter.next();
			String file = history.getFile();
			String fileExt = FileExtManager.getExtName(file);
			// The row title is the file name. The subtitle is the path, a space, and the formatted
			// last-open time, and the path is also passed as the row's target.
			adapter.add(new CodeThumbnailItem(history.getFile(), history
					.getPath()
					+ " "
					+ Utils.long2DateString(history.getLastTime().longValue()), IconManager
					.getResource(fileExt), history.getPath()));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		Intent intent = getIntent();
		// reset intent to avoid open twice.
		if (intent != null) {
			Uri uri = intent.getData();
			// The intent is cleared before the URI is acted on, so a later onStart on the same
			// activity finds nothing to open.
			setIntent(null);
			if (uri != null) {
				String scheme = uri.getScheme();
				Log.d(TAG, "uri:" + uri.getEncodedPath());
				if ("file".equals(scheme)) {
					// The path is decoded from its encoded form, so "%20" becomes a space. URIs
					// with any scheme other than file are ignored.
					String filename = Uri.decode(uri.getEncodedPath());
					File f = new File(filename);
					CodeViewerApplication.openCodeViewer(MainActivity.this,f);
				}
			}
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		setRecentHistories();
		super.onResume();
	}
}

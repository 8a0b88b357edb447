/*
 * Robolectric tests of the home screen. A first start must show the three fixed rows, with the
 * "Recent files" header disabled, followed by exactly one recent-file row for the HelloWorld.java
 * sample, which is also written into the app's files folder with one note; tapping the first row
 * starts the file picker. A VIEW intent for an existing file must start the viewer with that
 * file's absolute path, while one for a missing file starts nothing and shows a toast.
 */
package com.pelvaza.mobile.android.codeviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.pelvaza.mobile.android.codeviewer.model.domain.Note;
import com.pelvaza.mobile.android.codeviewer.model.manager.NoteManager;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestSupport {

	@Test
	public void firstRunShowsTheHomeRowsAndTheSeededSample() throws Exception {
		MainActivity main = start(MainActivity.class);
		ListView list = main.getListView();
		List<String> rows = rows(list);

		assertEquals("CodeViewer", title(main));
		assertEquals("Open file", rows.get(0));
		assertEquals("Open URL", rows.get(1));
		assertEquals("Recent files", rows.get(2));
		// The header row at position 2 must report itself disabled, so a tap on it opens nothing.
		assertFalse(list.getAdapter().isEnabled(2));
		assertEquals(4, rows.size());
		// Only the name prefix is fixed; passing the row as the message shows its full text if the
		// check fails.
		assertTrue(rows.get(3), rows.get(3).startsWith("HelloWorld.java | "));

		File sample = new File(RuntimeEnvironment.getApplication().getFilesDir(), "HelloWorld.java");
		assertTrue(FileUtils.readFileToString(sample, "UTF-8").contains("class HelloWorld"));
		List<Note> notes = NoteManager.getInstance().getByFile(sample.getAbsolutePath());
		assertEquals(1, notes.size());
		assertEquals(2, notes.get(0).getLine());

		tap(list, 0);
		assertEquals(FilePickerActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void viewIntentOfAFileOpensTheViewerAndAMissingOneDoesNot() throws Exception {
		// The space in the name makes the file URI differ from the plain path, and the extra must
		// still equal getAbsolutePath.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "My Code.py");
		FileUtils.writeStringToFile(file, "print('hi')\n", "UTF-8");
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file),
				RuntimeEnvironment.getApplication(), MainActivity.class);
		start(MainActivity.class, view);
		Intent started = nextStarted();
		assertEquals(CodeViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(file.getAbsolutePath(), started.getStringExtra(CodeViewActivity.EXTRA_FILE));

		File missing = new File(file.getParentFile(), "gone.py");
		start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(missing),
				RuntimeEnvironment.getApplication(), MainActivity.class));
		assertNull(nextStarted());
		assertEquals("The file cannot be opened", ShadowToast.getTextOfLatestToast());
	}
}

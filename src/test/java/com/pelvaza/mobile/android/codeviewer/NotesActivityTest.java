/*
 * Tests the notes list against notes inserted straight into NoteManager. Without an extra the list
 * shows every note, newest update time first; with EXTRA_FILE it shows only that file's notes and
 * its title names the file. A tap opens the viewer at the note's stored line. A long press offers
 * Share, which starts a chooser, and Delete, which asks for confirmation: cancel keeps the note,
 * OK removes only that one.
 */
package com.pelvaza.mobile.android.codeviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.pelvaza.mobile.android.codeviewer.model.domain.Note;
import com.pelvaza.mobile.android.codeviewer.model.manager.NoteManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class NotesActivityTest extends AppTestSupport {

	/**
	 * Writes a four-line file in the cache folder and stores a note for it with the given line,
	 * text and update time, returning the file so tests can compare paths.
	 */
	private static File note(String name, int line, String content, long time) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileUtils.writeStringToFile(f, "a\nb\nc\nd\n", "UTF-8");
		Note n = new Note();
		n.setFile(f.getAbsolutePath());
		n.setLine(line);
		n.setContent(content);
		n.setUpdateTime(time);
		NoteManager.getInstance().insert(n);
		return f;
	}

	@Test
	public void allNotesOrOneFilesOpenAtTheirLineAndShareOrDelete() throws Exception {
		// The update times set the expected order: One (2000) is newer than Two (1000), so One
		// must be row 0.
		File one = note("One.java", 3, "on one", 2000);
		File two = note("Two.java", 0, "on two", 1000);

		NotesActivity all = start(NotesActivity.class);
		assertEquals("Notes", title(all));
		List<String> rows = rows(all.getListView());
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("on one | " + one.getAbsolutePath() + " 4 line "));
		assertTrue(rows.get(1), rows.get(1).startsWith("on two | " + two.getAbsolutePath() + " 1 line "));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class);
		intent.putExtra(NotesActivity.EXTRA_FILE, one.getAbsolutePath());
		NotesActivity notes = start(NotesActivity.class, intent);
		assertEquals("Notes - " + one.getAbsolutePath(), title(notes));
		ListView list = notes.getListView();
		assertEquals(1, list.getAdapter().getCount());
		tap(list, 0);
		Intent viewer = nextStarted();
		assertEquals(CodeViewActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(one.getAbsolutePath(), viewer.getStringExtra(CodeViewActivity.EXTRA_FILE));
		// The viewer gets the stored value, "3", not the shown one.
		assertEquals("3", viewer.getStringExtra(CodeViewActivity.EXTRA_LINE));

		idle();
		// The last argument picks the menu item: 0 is Share here, 1 is Delete below.
		assertEquals(Arrays.asList("Share", "Delete"), longPress(list, 0, 0));
		Intent share = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(one.getAbsolutePath() + " (4 line) \n"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\non one"));

		assertEquals(Arrays.asList("Share", "Delete"), longPress(list, 0, 1));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this note?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(Arrays.asList("Share", "Delete"), longPress(list, 0, 1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(NoteManager.getInstance().getByFile(one.getAbsolutePath()).isEmpty());
		// The note on Two.java remains.
		assertEquals(1, NoteManager.getInstance().getAll().size());
	}
}

/*
 * Lists notes: all of them, or only those for the file named in the EXTRA_FILE extra, which also
 * goes into the title. Each row wraps a Note in a NoteTextItem. A long press offers share and
 * delete. Delete asks for confirmation before removing the note through NoteManager and rebuilding
 * the list, and the list is also rebuilt on every resume.
 */
package com.pelvaza.mobile.android.codeviewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvaza.mobile.android.codeviewer.model.domain.Note;
import com.pelvaza.mobile.android.codeviewer.model.manager.NoteManager;
import com.pelvaza.mobile.android.codeviewer.ui.NoteTextItem;

import java.util.Iterator;
import java.util.List;

public class NotesActivity extends BaseListActivity {

	private static final String TAG = "NotesActivity";

	public static final String EXTRA_FILE = "file";

	/**
	 * Null when no file extra was given, which makes setComments load every note.
	 */
	private String file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		if(getIntent().hasExtra(EXTRA_FILE)){
			file = getIntent().getStringExtra(EXTRA_FILE);
		}
		if(file!=null){
			// The title is the localized label followed by the file name as given in the extra.
			setTitle(getText(R.string.comments)+" - "+file);
		}else{
			setTitle(R.string.comments);
		}		
		
		
		setListAdapter(adapter);
		super.onCreate(savedInstanceState);
		registerForContextMenu(getListView());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, R.id.action_note_share, 0, R.string.share);
		// Order 1 places delete after share in the menu.
		menu.add(0, R.id.action_note_delete, 1, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		ListView list = getListView();
		NoteTextItem commentItem = (NoteTextItem) list.getItemAtPosition(info.position);
		int itemId = item.getItemId();
		// Declared final so the confirmation listener can use it after this method returns.
		final Note comment = commentItem.getNote();
		switch (itemId) {
		case R.id.action_note_share:
			CodeViewerApplication.shareComment(this, comment);
			break;
		case R.id.action_note_delete:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog cannot be dismissed by Back, so the note is removed only through the OK
			// button.
			builder
					.setMessage(R.string.confirm_delete_comment)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									NoteManager.getInstance().delete(comment);
									// The list is rebuilt from NoteManager so that the deleted row
									// disappears at once.
									NotesActivity.this.setComments();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		}
		return true;
	}

	private void setComments() {
		adapter.clear();

		List<Note> comments ;
		
		if(file!=null){
			// With a file set, only the notes NoteManager returns for that file are shown.
			comments = NoteManager.getInstance().getByFile(file);
		}else{
			comments = NoteManager.getInstance().getAll();
		}
		
		Iterator<Note> iter = comments.iterator();
		while (iter.hasNext()) {
			Note comment = iter.next();
			NoteTextItem item = new NoteTextItem(comment);
			item.enabled = true;
			adapter.add(item);
		}
		// One notify after all rows are added, rather than one per row.
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onResume() {
		setComments();
		super.onResume();
	}
}

/*
 * A list row for a Note that shows its content plus a line naming the file, its line number and
 * the update time, and keeps the Note for later lookup.
 */
package com.pelvaza.mobile.android.codeviewer.ui;

import com.pelvaza.mobile.android.codeviewer.CodeViewerApplication;
import com.pelvaza.mobile.android.codeviewer.R;
import com.pelvaza.mobile.android.codeviewer.model.domain.Note;
import com.pelvaza.mobile.android.codeviewer.utils.Utils;
import com.pelvaza.mobile.android.codeviewer.widget.HeadertextItem;

public class NoteTextItem extends HeadertextItem {
	private Note note;
	
	public NoteTextItem(Note note){
		super (note.getContent(), note.getFile() + " " + (note.getLine() + 1) + " "
				+ CodeViewerApplication.getAppContext().getText(R.string.line) + " "
				+ Utils.long2DateString(note.getUpdateTime())) ;
		this.note = note;
	}
	
	public Note getNote(){
		return this.note;
	}
	
}

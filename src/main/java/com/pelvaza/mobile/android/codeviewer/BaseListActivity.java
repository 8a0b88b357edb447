/*
 * A list screen base class holding an ItemAdapter created in either constructor, whose click
 * handling depends on the item's type. Code thumbnail items open the code viewer, or
 * FilePickerActivity for archives and directories. Note items open the viewer at the note's line,
 * and plain text items start the activity class stored in their tag. onCreate sets up Umeng
 * analytics, feedback notifications, an empty view, and action bar buttons for favourites and
 * notes. onResume and onPause report to the analytics agent.
 */
package com.pelvaza.mobile.android.codeviewer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.pelvaza.mobile.android.codeviewer.ui.CodeThumbnailItem;
import com.pelvaza.mobile.android.codeviewer.ui.NoteTextItem;
import com.pelvaza.mobile.android.codeviewer.utils.ArchiveManager;

import greendroid.app.GDListActivity;
import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;
import greendroid.widget.ItemAdapter;
import greendroid.widget.item.TextItem;

import java.io.File;

public class BaseListActivity extends GDListActivity {

	@SuppressWarnings("unused")
	private static final String TAG = "BaseListActivity";
	protected ItemAdapter adapter;
	/**
	 * Request code checked in onActivityResult; a RESULT_OK result with this code and a file_path
	 * extra opens that file in the code viewer.
	 */
	private static final int FILE_SELECTED = 0;

	public BaseListActivity() {
		super();
		adapter = new ItemAdapter(this);
	}

	public BaseListActivity(ActionBar.Type actionBarType) {
		super(actionBarType);
		adapter = new ItemAdapter(this);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setup umeng analytics
		MobclickAgent.onError(this);
		MobclickAgent.update(this);
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);

		// setup empty view
		final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View emptyView = layoutInflater.inflate(R.layout.empty_view, null);
		((ViewGroup) getListView().getParent()).addView(emptyView);
		getListView().setEmptyView(emptyView);

		// setup Action Bar
		addActionBarItem(ActionBarItem.Type.Star,R.id.action_bar_fav);
		addActionBarItem(ActionBarItem.Type.Add,R.id.action_bar_notes).setDrawable(R.drawable.notes);
		
		// setup list view
		getListView().setFastScrollEnabled(true);
	}
	
	@Override
	protected void onResume() {
	  MobclickAgent.onResume(this);
	  super.onResume();
	}

	@Override
	protected void onPause() {
	  super.onPause();
	  MobclickAgent.onPause(this);
	}

	/**
	 * The class is kept in the tag so onListItemClick can start it, and the string becomes the
	 * launched screen's action bar title.
	 */
	protected TextItem createTextItem(final int stringId, final Class<?> cls) {
		final TextItem textItem = new TextItem(getString(stringId));
		textItem.setTag(cls);
		return textItem;
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FILE_SELECTED:
				// A result without a file_path extra is ignored.
				if (data.hasExtra("file_path")) {
					File sourceFile = new File(data.getStringExtra("file_path"));
					CodeViewerApplication.openCodeViewer(this, sourceFile);
				}
				break;
			}
		}
	}

	@Override
	protected void onListItemClick(final ListView listView, final View view,
			final int position, final long id) {
		Object item = listView.getAdapter().getItem(position);
		// The checks run in this order, so the TextItem branch only sees items that matched
		// neither of the two types above.
		if (item instanceof CodeThumbnailItem) {
			final CodeThumbnailItem codeItem = (CodeThumbnailItem) item;
			// check is file or not
			File file = new File(codeItem.getFilePath());
			// A path that is neither an existing file nor a directory does nothing.
			if (file.isFile()) {
				// if archive, navigate to file selection
				if (ArchiveManager.isArchive(codeItem.getFilePath())) {
					Intent intent = new Intent(this, FilePickerActivity.class);
					intent.putExtra("file_path", codeItem.getFilePath());
					startActivity(intent);
				} else {
					// open file
					CodeViewerApplication.openCodeViewer(this, new File(codeItem.getFilePath()));
				}
			} else if (file.isDirectory()) {
				// run FilePicker
				Intent intent = new Intent(this, FilePickerActivity.class);
				intent.putExtra("file_path", file.getAbsolutePath());
				startActivity(intent);
			}
		} else if  (item instanceof NoteTextItem) {
			final NoteTextItem commentItem = (NoteTextItem) item;
			// The note's line number is passed as a string, along with its file, so the viewer can
			// show that line.
			CodeViewerApplication.openCodeViewer(this, String.valueOf(commentItem.getNote().getLine()), 
					new File(commentItem.getNote().getFile()));
		} else if (item instanceof TextItem) {
			final TextItem textItem = (TextItem) item;
			// The tag must be a Class, as createTextItem sets it; any other tag fails the cast.
			final Intent intent = new Intent(this,
					(Class<?>) textItem.getTag());
			// GreenDroid reads this extra as the title of the started activity's action bar.
			intent.putExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE", textItem.text);
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onHandleActionBarItemClick(final ActionBarItem item,
			final int position) {
		switch (item.getItemId()) {
		case R.id.action_bar_fav:
			Intent intent = new Intent(this, FavActivity.class);
			startActivity(intent);
			return true;
		case R.id.action_bar_notes:
			Intent intentNotes = new Intent(this, NotesActivity.class);
			startActivity(intentNotes);
			return true;
		default:
			return super.onHandleActionBarItemClick(item, position);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(final android.view.Menu menu) {
		menu.add(Menu.NONE, R.id.action_bar_view_info, Menu.NONE, R.string.about)
		.setIcon(R.drawable.ic_action_bar_info);
		menu.add(Menu.NONE, R.id.action_bar_feedback, Menu.NONE, R.string.feedback).setIcon(R.drawable.feedback);
		menu.add(Menu.NONE, R.id.action_bar_setting, Menu.NONE, R.string.setting).setIcon(R.drawable.setting);
        // The three entries are added before the superclass call, so they appear ahead of anything
        // the superclass adds.
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.action_bar_view_info:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.action_bar_feedback:
        		UMFeedbackService.openUmengFeedbackSDK(this);
                break;
            case R.id.action_bar_setting:
            	CodeViewerApplication.openSetting(this);
            	break;
            default:
                break;
        }
        // Every selection still passes to the superclass, including the three handled here.
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Lists favourites from FavManager as thumbnail rows, each with the file name, the date it was
 * added and an icon picked by extension. A path that is not a regular file gets the folder icon. A
 * long press offers to add or cancel the favourite, which goes through
 * CodeViewerApplication.doFav, and then the list is rebuilt.
 */
package com.pelvaza.mobile.android.codeviewer;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvaza.mobile.android.codeviewer.model.domain.Fav;
import com.pelvaza.mobile.android.codeviewer.model.manager.FavManager;
import com.pelvaza.mobile.android.codeviewer.ui.CodeThumbnailItem;
import com.pelvaza.mobile.android.codeviewer.utils.FileExtManager;
import com.pelvaza.mobile.android.codeviewer.utils.IconManager;
import com.pelvaza.mobile.android.codeviewer.utils.Utils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class FavActivity extends BaseListActivity {

	private static final String TAG = "FavActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(R.string.fav);
		setListAdapter(adapter);
		super.onCreate(savedInstanceState);
		registerForContextMenu(getListView());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		ListView listView = (ListView) v;

		CodeThumbnailItem file = (CodeThumbnailItem) listView.getItemAtPosition(position);
		
		// The label depends on whether FavManager already holds this exact path, so only one of
		// the two items is ever offered.
		if(FavManager.getInstance().getByPath(file.getFilePath())!=null){
			menu.add(0, R.id.action_note_unfav, 0, R.string.cancelfav);
		}else{
			menu.add(0, R.id.action_note_fav, 0, R.string.fav);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		ListView list = getListView();
		CodeThumbnailItem file = (CodeThumbnailItem) list.getItemAtPosition(info.position);
		int itemId = item.getItemId();
		switch (itemId) {
		// Both ids take the same path: doFav receives only the file path, so which item was shown
		// changes only the label the user saw.
		case R.id.action_note_fav:	
		case R.id.action_note_unfav:
			CodeViewerApplication.doFav(file.getFilePath(),this);
			setFavs();
			break;
		}
		return true;
	}

	/**
	 * Rebuilt from FavManager on every resume, so favourites changed in other screens show up on
	 * return, and after a change made from this list's own menu.
	 */
	private void setFavs() {
		adapter.clear();
		
		List<Fav> favs = FavManager.getInstance().getAll();
		
		Iterator<Fav> iter = favs.iterator();
		while (iter.hasNext()) {
			Fav fav = iter.next();
			File file = new File(fav.getPath());
			// isFile() is also false for a path that no longer exists, so a deleted favourite
			// stays listed with the folder icon rather than being dropped.
			if(file.isFile()){
				String fileExt = FileExtManager.getExtName(fav.getPath());
				adapter.add(new CodeThumbnailItem(file.getName(),Utils.long2DateString(fav.getAddTime()), IconManager
						.getResource(fileExt), fav.getPath()));				
			}else{
				adapter.add(new CodeThumbnailItem(file.getName(),Utils.long2DateString(fav.getAddTime()), R.drawable.folder, fav.getPath()));
			}

		}
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onResume() {
		// The rows are rebuilt before super.onResume, so the list is current when the screen
		// returns.
		setFavs();
		super.onResume();
	}
}

/*
 * Stand-in for GreenDroid's GDListActivity: a GDActivity whose content shows the ListView
 * android.R.id.list of the gd_content_* layouts, with ListActivity's adapter and click calls.
 */
package greendroid.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import greendroid.widget.ActionBar;

public class GDListActivity extends GDActivity {

	private ListView mListView;

	public GDListActivity() {
		super();
	}

	public GDListActivity(ActionBar.Type actionBarType) {
		super(actionBarType);
	}

	public ListView getListView() {
		if (mListView == null) {
			mListView = (ListView) getContentView().findViewById(android.R.id.list);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onListItemClick(mListView, view, position, id);
				}
			});
		}
		return mListView;
	}

	public void setListAdapter(ListAdapter adapter) {
		getListView().setAdapter(adapter);
	}

	protected void onListItemClick(ListView listView, View view, int position, long id) {
	}
}

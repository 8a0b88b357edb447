/*
 * Stand-in for GreenDroid's ActionBarActivity: what every activity with a GreenDroid action bar
 * offers.
 */
package greendroid.app;

import android.widget.FrameLayout;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

/**
 * Unlike GreenDroid's interface, this one declares no GD_ACTION_BAR_TITLE or
 * GD_ACTION_BAR_VISIBILITY key constants.
 */
public interface ActionBarActivity {

	int createLayout();

	GDApplication getGDApplication();

	void onPreContentChanged();

	void onPostContentChanged();

	ActionBar getGDActionBar();

	ActionBarItem addActionBarItem(ActionBarItem item);

	ActionBarItem addActionBarItem(ActionBarItem item, int itemId);

	ActionBarItem addActionBarItem(ActionBarItem.Type actionBarItemType);

	ActionBarItem addActionBarItem(ActionBarItem.Type actionBarItemType, int itemId);

	FrameLayout getContentView();

	boolean onHandleActionBarItemClick(ActionBarItem item, int position);
}

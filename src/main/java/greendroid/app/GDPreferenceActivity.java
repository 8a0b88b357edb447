/*
 * A PreferenceActivity that puts its content inside a GreenDroid layout holding an ActionBarHost,
 * offering titles, action bar items and a content frame through that host. onContentChanged finds
 * the host or clears it, and ensureLayout inflates the layout matching mActionBarType whenever
 * none is held; every getter calls ensureLayout first. The bar type comes from the constructor,
 * and the no-argument constructor switches to Dashboard in onCreate when this class is the app's
 * home activity. Home icon clicks navigate by bar type, and other item clicks go to
 * onHandleActionBarItemClick for subclasses.
 */
package greendroid.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sybevo.android.greendroid.R;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarHost;
import greendroid.widget.ActionBarItem;

public class GDPreferenceActivity extends PreferenceActivity implements ActionBarActivity {

    private static final String LOG_TAG = GDPreferenceActivity.class.getSimpleName();

	private ActionBarHost mActionBarHost;
	private ActionBar.Type mActionBarType;
	
	/**
	 * Set only by the no-argument constructor, so onCreate never overrides a type passed in
	 * explicitly.
	 */
	private boolean mDefaultConstructorUsed = false;

	public GDPreferenceActivity(ActionBar.Type actionBarType) {
		mActionBarType = actionBarType;
	}

	public GDPreferenceActivity() {
		this(ActionBar.Type.Normal);
		mDefaultConstructorUsed = true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Builds the layout before super restores view state, so saved state is applied to the
		// GreenDroid views.
		ensureLayout();
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mDefaultConstructorUsed) {
			// This runs before onPostCreate's ensureLayout, so the Dashboard layout is the one
			// inflated; a null home class keeps Normal.
			final Class<?> activityClass = getGDApplication().getHomeActivityClass();
			if (activityClass != null && getClass().equals(activityClass)) {
				mActionBarType = ActionBar.Type.Dashboard;
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Builds the default layout unless content with an ActionBarHost is set by this point
		// (PreferenceActivity.onCreate sets its own list layout, which has none).
		ensureLayout();
	}

	public ActionBar.Type getActionBarType() {
		return mActionBarType;
	}

	@Override
	public int createLayout() {
		final int layoutRes;
		// A null bar type passed to the constructor makes this switch throw a
		// NullPointerException.
		switch (mActionBarType) {
			case Dashboard:
				layoutRes = R.layout.gd_content_dashboard;
				break;
			case Empty:
				layoutRes = R.layout.gd_content_empty;
				break;
			case Normal:
			default:
				layoutRes = R.layout.gd_content_normal;
				break;
		}
		return layoutRes;
	}

	protected void ensureLayout() {
		if (!verifyLayout()) {
			// setContentView triggers onContentChanged, which stores the new host, so later
			// getters see verifyLayout return true.
			setContentView(createLayout());
		}
	}

	protected boolean verifyLayout() {
		return mActionBarHost != null;
	}

	@Override
	public GDApplication getGDApplication() {
		return (GDApplication)getApplication();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// PreferenceActivity.onCreate sets its own layout, which has no host (on a restore even after
		// ours): no host is kept then, so ensureLayout puts the GreenDroid layout in its place.
		if (findViewById(R.id.gd_action_bar_host) == null) {
			mActionBarHost = null;
			return;
		}
		// The host and its listener must be in place before the title is set, because setTitle
		// goes through getGDActionBar.
		onPreContentChanged();
		onPostContentChanged();
	}

	@Override
	public void onPreContentChanged() {
		mActionBarHost = (ActionBarHost)findViewById(R.id.gd_action_bar_host);
		if (mActionBarHost == null) {
			throw new RuntimeException("Your content must have an ActionBarHost whose id attribute is " +
					"R.id.gd_action_bar_host");
		}
		mActionBarHost.getActionBar().setOnActionBarListener(mActionBarListener);
	}

	@Override
	public void onPostContentChanged() {
		// A title from the intent extra wins over the manifest label; a labelRes of 0 or a missing
		// activity leaves the title unchanged.
		boolean hasSetTitle = false;
		final Intent intent = getIntent();
		if (intent != null) {
			String title = intent.getStringExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE");
			if (title != null) {
				hasSetTitle = true;
				setTitle(title);
			}
		}
		if (!hasSetTitle) {
			try {
				final ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), 0);
				if (activityInfo.labelRes != 0) {
					setTitle(activityInfo.labelRes);
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		// The action bar is shown unless the intent asks otherwise via the visibility extra.
		final int visibility = intent.getIntExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_VISIBILITY", View.VISIBLE);
		getGDActionBar().setVisibility(visibility);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Titles go to the GreenDroid bar, not the window title; a call before content exists
		// inflates the layout first.
		getGDActionBar().setTitle(title);
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getString(titleId));
	}

	@Override
	public ActionBar getGDActionBar() {
		ensureLayout();
		return mActionBarHost.getActionBar();
	}

	@Override
	public ActionBarItem addActionBarItem(ActionBarItem item) {
		return getGDActionBar().addItem(item);
	}

	@Override
	public ActionBarItem addActionBarItem(ActionBarItem item, int itemId) {
		return getGDActionBar().addItem(item, itemId);
	}

	@Override
	public ActionBarItem addActionBarItem(ActionBarItem.Type actionBarItemType) {
		return getGDActionBar().addItem(actionBarItemType);
	}

	@Override
	public ActionBarItem addActionBarItem(ActionBarItem.Type actionBarItemType, int itemId) {
		return getGDActionBar().addItem(actionBarItemType, itemId);
	}

	@Override
	public FrameLayout getContentView() {
		ensureLayout();
		return mActionBarHost.getContentView();
	}

	/**
	 * Each setActionBarContentView variant clears the frame first, so content is replaced rather
	 * than stacked.
	 */
	public void setActionBarContentView(int resID) {
		final FrameLayout contentView = getContentView();
		contentView.removeAllViews();
		LayoutInflater.from(this).inflate(resID, contentView);
	}

	public void setActionBarContentView(View view, ViewGroup.LayoutParams params) {
		final FrameLayout contentView = getContentView();
		contentView.removeAllViews();
		contentView.addView(view, params);
	}

	public void setActionBarContentView(View view) {
		final FrameLayout contentView = getContentView();
		contentView.removeAllViews();
		contentView.addView(view);
	}

	/**
	 * Attached to the bar in onPreContentChanged each time a new host is found.
	 */
	private ActionBar.OnActionBarListener mActionBarListener = new ActionBar.OnActionBarListener() {

		@Override
		public void onActionBarItemClicked(int position) {
			// -1 is the home icon
			if (position == -1) {
				// Home icon click
				GDApplication app = getGDApplication();

				// The Empty type has no case, so a home click does nothing there.
				switch (GDPreferenceActivity.this.mActionBarType) {
					case Normal:
						final Class<?> klass = app.getHomeActivityClass();
						if (klass != null) {
							// A home activity skips navigating to itself; CLEAR_TOP returns to an
							// existing home instance, finishing the activities above it.
							if (!klass.equals(GDPreferenceActivity.this.getClass())) {
								final Intent homeIntent = new Intent(GDPreferenceActivity.this, klass);
								homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(homeIntent);
							}
						}
						break;

					case Dashboard:
						final Intent appIntent = app.getMainApplicationIntent();
						if (appIntent != null) {
							startActivity(appIntent);
						}
						break;
				}
			} else {
				// Normal item click
				if (!onHandleActionBarItemClick(getGDActionBar().getItem(position), position)) {
					// Not handled by the host...
				}
			}
		}
	};

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		// Default handles nothing; subclasses override to react to item clicks.
		return false;
	}
}

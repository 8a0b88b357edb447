/*
 * Stand-in for GreenDroid's GDActivity: an Activity whose content is an ActionBarHost (the
 * gd_content_* layouts) holding the action bar and a content FrameLayout. The layout is made on
 * demand, so setTitle and the action bar work even before onCreate.
 */
package greendroid.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.sybevo.android.greendroid.R;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarHost;
import greendroid.widget.ActionBarItem;

public class GDActivity extends Activity implements ActionBarActivity {

	private ActionBarHost mActionBarHost;
	private ActionBar.Type mActionBarType;
	private boolean mDefaultConstructorUsed = false;

	public GDActivity() {
		this(ActionBar.Type.Normal);
		mDefaultConstructorUsed = true;
	}

	public GDActivity(ActionBar.Type actionBarType) {
		mActionBarType = actionBarType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The home activity, built with the default constructor, gets the Dashboard bar.
		if (mDefaultConstructorUsed && getClass().equals(getGDApplication().getHomeActivityClass())) {
			mActionBarType = ActionBar.Type.Dashboard;
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ensureLayout();
	}

	/**
	 * Returns the normal layout for every bar type. GreenDroid's version picks a dashboard or
	 * empty layout for those types, so here a Dashboard bar still gets the normal layout.
	 */
	public int createLayout() {
		return R.layout.gd_content_normal;
	}

	protected void ensureLayout() {
		if (mActionBarHost == null) {
			setContentView(createLayout());
		}
	}

	public GDApplication getGDApplication() {
		return (GDApplication) getApplication();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		onPreContentChanged();
		onPostContentChanged();
	}

	public void onPreContentChanged() {
		mActionBarHost = (ActionBarHost) findViewById(R.id.gd_action_bar_host);
		if (mActionBarHost == null) {
			throw new RuntimeException("Your content must have an ActionBarHost whose id attribute is "
					+ "R.id.gd_action_bar_host");
		}
		mActionBarHost.getActionBar().setOnActionBarListener(mActionBarListener);
	}

	/**
	 * Only a title given as an intent extra is applied. GreenDroid's version falls back to the
	 * activity's manifest label when there is no extra, so screens here keep the title they set
	 * themselves.
	 */
	public void onPostContentChanged() {
		final Intent intent = getIntent();
		if (intent != null) {
			String title = intent.getStringExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE");
			if (title != null) {
				setTitle(title);
			}
			getGDActionBar().setVisibility(intent.getIntExtra(
					"greendroid.app.ActionBarActivity.GD_ACTION_BAR_VISIBILITY", View.VISIBLE));
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		getGDActionBar().setTitle(title);
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getString(titleId));
	}

	public ActionBar getGDActionBar() {
		ensureLayout();
		return mActionBarHost.getActionBar();
	}

	public ActionBarItem addActionBarItem(ActionBarItem item) {
		return getGDActionBar().addItem(item);
	}

	public ActionBarItem addActionBarItem(ActionBarItem item, int itemId) {
		return getGDActionBar().addItem(item, itemId);
	}

	public ActionBarItem addActionBarItem(ActionBarItem.Type actionBarItemType) {
		return getGDActionBar().addItem(actionBarItemType);
	}

	public ActionBarItem addActionBarItem(ActionBarItem.Type actionBarItemType, int itemId) {
		return getGDActionBar().addItem(actionBarItemType, itemId);
	}

	public FrameLayout getContentView() {
		ensureLayout();
		return mActionBarHost.getContentView();
	}

	public void setActionBarContentView(int resID) {
		final FrameLayout contentView = getContentView();
		contentView.removeAllViews();
		LayoutInflater.from(this).inflate(resID, contentView);
	}

	private ActionBar.OnActionBarListener mActionBarListener = new ActionBar.OnActionBarListener() {

		public void onActionBarItemClicked(int position) {
			if (position != ActionBar.HOME_POSITION) {
				onHandleActionBarItemClick(getGDActionBar().getItem(position), position);
				return;
			}
			GDApplication app = getGDApplication();
			// Normal goes back to the home activity with CLEAR_TOP unless already on it;
			// Dashboard starts the main application intent.
			switch (mActionBarType) {
				case Normal:
					final Class<?> klass = app.getHomeActivityClass();
					if (klass != null && !klass.equals(GDActivity.this.getClass())) {
						final Intent homeIntent = new Intent(GDActivity.this, klass);
						homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(homeIntent);
					}
					break;
				case Dashboard:
					final Intent appIntent = app.getMainApplicationIntent();
					if (appIntent != null) {
						startActivity(appIntent);
					}
					break;
				default:
					break;
			}
		}
	};

	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		return false;
	}
}

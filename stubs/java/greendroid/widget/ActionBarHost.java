/*
 * Stand-in for GreenDroid's ActionBarHost: the root of the gd_content_* layouts, holding the
 * ActionBar and the content FrameLayout below it.
 */
package greendroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sybevo.android.greendroid.R;

public class ActionBarHost extends LinearLayout {

	private ActionBar mActionBar;
	private FrameLayout mContentView;

	public ActionBarHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		mContentView = (FrameLayout) findViewById(R.id.gd_action_bar_content_view);
	}

	public ActionBar getActionBar() {
		return mActionBar;
	}

	public FrameLayout getContentView() {
		return mContentView;
	}
}

/*
 * Stand-in for GreenDroid's ActionBar: a bar with a home button, a title and a row of item
 * buttons, telling its listener which one was clicked (HOME_POSITION for the home button).
 */
package greendroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevo.android.greendroid.R;

import java.util.ArrayList;
import java.util.List;

public class ActionBar extends LinearLayout {

	public static final int HOME_POSITION = -1;

	public enum Type {
		Normal, Dashboard, Empty
	}

	public interface OnActionBarListener {
		void onActionBarItemClicked(int position);
	}

	private final List<ActionBarItem> mItems = new ArrayList<ActionBarItem>();
	private OnActionBarListener mOnActionBarListener;
	private TextView mTitleView;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTitleView = (TextView) findViewById(R.id.gd_action_bar_title);
		findViewById(R.id.gd_action_bar_home_item).setOnClickListener(new ItemClick(HOME_POSITION));
	}

	public void setOnActionBarListener(OnActionBarListener listener) {
		mOnActionBarListener = listener;
	}

	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	public ActionBarItem addItem(ActionBarItem.Type actionBarItemType) {
		return addItem(actionBarItemType, View.NO_ID);
	}

	public ActionBarItem addItem(ActionBarItem.Type actionBarItemType, int itemId) {
		return addItem(new ActionBarItem(getContext(), actionBarItemType), itemId);
	}

	public ActionBarItem addItem(ActionBarItem item) {
		return addItem(item, View.NO_ID);
	}

	/**
	 * Items are added without limit. GreenDroid's bar caps the item count and returns null once
	 * the cap is reached.
	 */
	public ActionBarItem addItem(ActionBarItem item, int itemId) {
		item.setItemId(itemId);
		item.getItemView().setOnClickListener(new ItemClick(mItems.size()));
		mItems.add(item);
		addView(item.getItemView());
		return item;
	}

	public ActionBarItem getItem(int position) {
		return mItems.get(position);
	}

	private class ItemClick implements View.OnClickListener {
		private final int mPosition;

		ItemClick(int position) {
			mPosition = position;
		}

		public void onClick(View v) {
			if (mOnActionBarListener != null) {
				mOnActionBarListener.onActionBarItemClicked(mPosition);
			}
		}
	}
}

/*
 * Stand-in for GreenDroid's ActionBarItem: one image button of the action bar, with the type's
 * drawable until setDrawable replaces it.
 */
package greendroid.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.sybevo.android.greendroid.R;

public class ActionBarItem {

	/**
	 * Only four item types exist here, while GreenDroid's Type enum has many more.
	 */
	public enum Type {
		Add(R.drawable.gd_action_bar_add, R.string.gd_add),
		List(R.drawable.gd_action_bar_list, R.string.gd_list),
		Slideshow(R.drawable.gd_action_bar_slideshow, R.string.gd_slideshow),
		Star(R.drawable.gd_action_bar_star, R.string.gd_star);

		final int drawableId;
		final int descriptionId;

		Type(int drawableId, int descriptionId) {
			this.drawableId = drawableId;
			this.descriptionId = descriptionId;
		}
	}

	private final ImageButton mItemView;
	private int mItemId;

	public ActionBarItem(Context context, Type type) {
		mItemView = new ImageButton(context);
		mItemView.setImageResource(type.drawableId);
		mItemView.setContentDescription(context.getString(type.descriptionId));
	}

	public int getItemId() {
		return mItemId;
	}

	void setItemId(int itemId) {
		mItemId = itemId;
	}

	public View getItemView() {
		return mItemView;
	}

	public ActionBarItem setDrawable(int drawableId) {
		mItemView.setImageResource(drawableId);
		return this;
	}
}

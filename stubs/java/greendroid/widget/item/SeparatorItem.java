/*
 * Stand-in for GreenDroid's SeparatorItem: a header row between groups; it is not clickable.
 */
package greendroid.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import com.sybevo.android.greendroid.R;

import greendroid.widget.itemview.ItemView;

public class SeparatorItem extends TextItem {

	public SeparatorItem(String text) {
		super(text);
		enabled = false;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.gd_separator_item_view, parent);
	}
}

/*
 * Stand-in for GreenDroid's ItemAdapter: a list adapter of Items, each showing its own row view.
 * It may be built before its Context is attached (in an activity's constructor), so it only
 * keeps the Context until a row is asked for.
 */
package greendroid.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemAdapter(Context context) {
		mContext = context;
	}

	public void add(Item item) {
		mItems.add(item);
	}

	public void clear() {
		mItems.clear();
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return mItems.get(position).enabled;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Item item = mItems.get(position);
		final ItemView itemView = item.newView(mContext, parent);
		itemView.setObject(item);
		return (View) itemView;
	}
}

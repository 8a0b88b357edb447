/*
 * Stand-in for GreenDroid's Item: one row of an ItemAdapter, with a tag and an enabled flag.
 */
package greendroid.widget.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import greendroid.widget.itemview.ItemView;

public abstract class Item {

	public boolean enabled = true;
	private Object mTag;

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public abstract ItemView newView(Context context, ViewGroup parent);

	protected static ItemView createCellFromXml(Context context, int layoutID, ViewGroup parent) {
		return (ItemView) LayoutInflater.from(context).inflate(layoutID, parent, false);
	}
}

/*
 * Stand-in for GreenDroid's ThumbnailItem: a row with an image, a text and a subtitle.
 */
package greendroid.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import com.sybevo.android.greendroid.R;

import greendroid.widget.itemview.ItemView;

public class ThumbnailItem extends TextItem {

	public String subtitle;
	public int drawableId;

	public ThumbnailItem(String text, String subtitle, int drawableId) {
		super(text);
		this.subtitle = subtitle;
		this.drawableId = drawableId;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.gd_thumbnail_item_view, parent);
	}
}

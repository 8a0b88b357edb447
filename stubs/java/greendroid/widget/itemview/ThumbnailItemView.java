/*
 * Stand-in for GreenDroid's ThumbnailItemView: shows a ThumbnailItem's image, text and subtitle.
 */
package greendroid.widget.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevo.android.greendroid.R;

import greendroid.widget.item.Item;
import greendroid.widget.item.ThumbnailItem;

public class ThumbnailItemView extends LinearLayout implements ItemView {

	public ThumbnailItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only the drawable resource is shown. GreenDroid's view also loads an image URL into its
	 * thumbnail.
	 */
	public void setObject(Item object) {
		final ThumbnailItem item = (ThumbnailItem) object;
		((ImageView) findViewById(R.id.gd_thumbnail)).setImageResource(item.drawableId);
		((TextView) findViewById(R.id.gd_text)).setText(item.text);
		((TextView) findViewById(R.id.gd_subtitle)).setText(item.subtitle);
	}
}

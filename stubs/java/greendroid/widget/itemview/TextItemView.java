/*
 * Stand-in for GreenDroid's TextItemView: shows a TextItem's text (also the separator's).
 */
package greendroid.widget.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import greendroid.widget.item.Item;
import greendroid.widget.item.TextItem;

public class TextItemView extends TextView implements ItemView {

	public TextItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObject(Item item) {
		setText(((TextItem) item).text);
	}
}

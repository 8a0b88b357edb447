/*
 * Stand-in for GreenDroid's ItemView: the view of one Item row.
 */
package greendroid.widget.itemview;

import greendroid.widget.item.Item;

public interface ItemView {

	void setObject(Item item);
}

/*
 * Binds a HeadertextItem to its row view. The list passes each item to setObject, which casts it
 * and copies its header text and its subtext into the two text views of the inflated layout.
 */
package com.pelvaza.mobile.android.codeviewer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaza.mobile.android.codeviewer.R;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

/**
 * The row view of a HeadertextItem (layout header_text_item_view).
 */
public class HeadertextItemView extends LinearLayout implements ItemView {

	public HeadertextItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObject(Item object) {
		// Any Item that is not a HeadertextItem throws ClassCastException here, so this view can
		// only back rows created by HeadertextItem.newView.
		final HeadertextItem item = (HeadertextItem) object;
		((TextView) findViewById(R.id.gd_text)).setText(item.text);
		((TextView) findViewById(R.id.gd_subtext)).setText(item.subtext);
	}
}

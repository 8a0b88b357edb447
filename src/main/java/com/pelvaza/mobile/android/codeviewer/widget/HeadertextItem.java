package com.pelvaza.mobile.android.codeviewer.widget;

import android.content.Context;
import android.view.ViewGroup;

import com.pelvaza.mobile.android.codeviewer.R;

import greendroid.widget.item.TextItem;
import greendroid.widget.itemview.ItemView;

/**
 * A list row with a header text and a smaller subtext below it.
 */
public class HeadertextItem extends TextItem {

	public String subtext;

	public HeadertextItem(String text, String subtext) {
		super(text);
		this.subtext = subtext;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.header_text_item_view, parent);
	}
}

/*
 * A WebView subclass that only forwards the three standard view constructors, so it can be built
 * in code or inflated from XML with or without a default style.
 */
package com.pelvaza.mobile.android.codeviewer.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CodeWebView extends WebView {

	public CodeWebView(Context context) {
		super(context);
	}

	public CodeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CodeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}

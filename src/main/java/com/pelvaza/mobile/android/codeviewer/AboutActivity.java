/*
 * Builds the about screen: the title and the about layout both come from resources, set after the
 * base activity's setup.
 */
package com.pelvaza.mobile.android.codeviewer;

import android.os.Bundle;

/**
 * Shows the about text.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.about);
		setActionBarContentView(R.layout.about);
	}
}

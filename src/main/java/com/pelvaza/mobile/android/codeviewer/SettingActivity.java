package com.pelvaza.mobile.android.codeviewer;

import android.os.Bundle;

import greendroid.app.GDPreferenceActivity;

/**
 * The settings screen: line wrap, theme and font size of the code page.
 */
public class SettingActivity extends GDPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
	}
}

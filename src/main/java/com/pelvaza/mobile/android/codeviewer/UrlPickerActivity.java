/*
 * Screen where the user enters a web address, picks a user agent and chooses whether CSS and
 * JavaScript are fetched too. Radio buttons are built from a string array, and the checked one's
 * child index selects the matching value from a parallel array and is saved as the preference for
 * next time. On a valid address it shows a loading state and starts the fetch with the inherited
 * handler.
 */
package com.pelvaza.mobile.android.codeviewer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pelvaza.mobile.android.codeviewer.model.manager.PrefManager;
import com.pelvaza.mobile.android.codeviewer.utils.HttpUtils;

public class UrlPickerActivity extends BaseActivity {
	
	private static final String TAG = "UrlPickerActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the field is already set while the base class sets
		// up.
		instance = this;
		
		super.onCreate(savedInstanceState);
		setTitle(R.string.open_url);
		
		setActionBarContentView(R.layout.url_picker_view);
		
		final RadioGroup rg = (RadioGroup) this.findViewById(R.id.useragent_radiogroup);
		
		final String[] uaOptions = getResources().getStringArray(R.array.pref_user_agent_options);
		final String[] uaValues = getResources().getStringArray(R.array.pref_user_agent_values);
		
		// Buttons are added in option order, so child index i pairs with uaValues[i]; the two
		// arrays must be the same length.
		for (int i=0; i<uaOptions.length; ++i) {
			RadioButton rb = new RadioButton(this);
			rb.setText(uaOptions[i]);
			rg.addView(rb);
		}
		
		// The saved option is a child index; PrefManager gives 0 for one out of range, so a button
		// is always preselected.
		int ua = PrefManager.getInstance().getUserAgentOption();
		RadioButton rb = (RadioButton) rg.getChildAt(ua);
		if (rb != null) {
			rb.setChecked(true);
		}
		
		final EditText content = (EditText) this.findViewById(R.id.content);
		final Button okBtn = (Button) this.findViewById(R.id.ok);
		final Button cancelBtn = (Button) this.findViewById(R.id.cancel);
		final CheckBox downloadCssjs = (CheckBox) findViewById(R.id.download_cssjs);
		
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toasts show the address after makeValidUrl, not the raw text typed.
				String url = HttpUtils.makeValidUrl(content.getText().toString().trim());
				
				if (!HttpUtils.isValidUrl(url)) {
					Toast.makeText(UrlPickerActivity.this, 
							UrlPickerActivity.this.getText(R.string.invalid_url)+url, 
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(UrlPickerActivity.this, 
							UrlPickerActivity.this.getText(R.string.begin_retrieve_url1)+url+UrlPickerActivity.this.getText(R.string.begin_retrieve_url2), 
							Toast.LENGTH_SHORT).show();
					// The checked button's id, which the group assigns, is turned back into its
					// child index, and that index picks the user agent value.
					int checkedId = rg.getCheckedRadioButtonId();
					View rb = rg.findViewById(checkedId);
					int idx = rg.indexOfChild(rb);
					String useragent = uaValues[idx];
					PrefManager.getInstance().setUserAgentOption(idx);
					
					showLoading();
					HttpUtils.getUrlContent(handler, url, UrlPickerActivity.this, true, null, useragent, downloadCssjs.isChecked());
				}
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UrlPickerActivity.this.finish();
			}
		});
	}

}

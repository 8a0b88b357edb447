/*
 * Robolectric tests of the paths from the menus to the settings, about and feedback screens, and
 * of the home button. openViewer opens a code viewer on a small cached Java file, then installs a
 * WebViewClient that records each started URL into sent. backToViewer clears that list, drives the
 * viewer from pause back to resume and returns what its page was sent. So the viewer tests rely on
 * the page being told of changed settings through javascript: URLs when the viewer resumes.
 * Helpers such as clickMenu, nextStarted, tap, rows, title and texts are inherited from
 * AppTestSupport.
 */
package com.pelvaza.mobile.android.codeviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsAboutHomeTest extends AppTestSupport {

	private ActivityController<CodeViewActivity> viewer;
	/** What the viewer's page was sent since the last resume. */
	private final List<String> sent = new ArrayList<String>();

	private void openViewer() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Hi.java");
		FileUtils.writeStringToFile(file, "class Hi {}\n", "UTF-8");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CodeViewActivity.class);
		intent.putExtra(CodeViewActivity.EXTRA_FILE, file.getAbsolutePath());
		viewer = Robolectric.buildActivity(CodeViewActivity.class, intent).setup();
		WebView page = (WebView) viewer.get().findViewById(R.id.web_view);
		// Finishes the first page load while the activity's own client is still in place, so loads
		// from opening the file are never recorded in sent.
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		page.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Keeps only the text before the first '(', so javascript:themeChanged('light') is
				// recorded as javascript:themeChanged.
				sent.add(url.replaceAll("\\(.*", ""));
			}
		});
	}

	/** Back to the viewer from another screen; returns what its page was sent. */
	private List<String> backToViewer() {
		sent.clear();
		// A return from another activity goes through this whole pause-to-resume cycle. idle then
		// runs the posted work, so the page loads it causes reach sent before the list is
		// returned.
		viewer.pause().stop().restart().start().resume();
		idle();
		return sent;
	}

	@Test
	public void settingsFromTheViewerMenuChangeThePage() throws Exception {
		openViewer();
		clickMenu(viewer.get(), R.id.action_bar_setting);
		ActivityController<SettingActivity> opened = Robolectric.buildActivity(SettingActivity.class,
				nextStarted()).setup();
		assertEquals("Settings", title(opened.get()));
		SettingActivity settings = opened.recreate().get(); // as a turn of the device rebuilds it
		ListView list = settings.getListView();
		assertEquals("Settings", title(settings));
		assertSame(list, settings.getContentView().findViewById(android.R.id.list));
		assertEquals(Arrays.asList("Wrap long lines", "Theme", "Font size"), rows(list));

		// Row 1 is Theme. Picking row 1 of its dialog must select the light theme, which the last
		// loaded URL checks below.
		tap(list, 1);
		tap(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);
		settings.finish();
		// On each return the page first gets update_notes, then one call for each setting that
		// changed.
		assertEquals(Arrays.asList("javascript:update_notes", "javascript:themeChanged"), backToViewer());
		assertEquals("javascript:themeChanged('light')", shadowOf((WebView) viewer.get()
				.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void onlyChangedSettingsReachThePageOnce() throws Exception {
		openViewer();
		// No setting has changed yet, so only update_notes is sent.
		assertEquals(Arrays.asList("javascript:update_notes"), backToViewer());
		PreferenceManager.getDefaultSharedPreferences(viewer.get()).edit()
				.putBoolean("line_wrapped_preference_key", true)
				.putString("fontsize_preference_key", "18").commit();
		// Both changed preferences are reported once each, after update_notes. The following
		// return, with nothing new, is back to update_notes alone.
		assertEquals(Arrays.asList("javascript:update_notes", "javascript:lineWrappedChanged",
				"javascript:fontsizeChanged"), backToViewer());
		assertEquals(Arrays.asList("javascript:update_notes"), backToViewer());
	}

	@Test
	public void aboutFeedbackAndSettingsFromTheListMenu() throws Exception {
		MainActivity main = start(MainActivity.class);
		clickMenu(main, R.id.action_bar_view_info);
		AboutActivity about = start(AboutActivity.class, nextStarted());
		assertEquals("About", title(about));
		String shown = texts(about.getContentView());
		assertTrue(shown, shown.startsWith("CodeViewer | CodeViewer browses files"));

		clickMenu(main, R.id.action_bar_feedback);
		// This is the text UMFeedbackService shows when feedback is opened, since this build has
		// no feedback server.
		assertEquals("Feedback has no server in this build", ShadowToast.getTextOfLatestToast());
		clickMenu(main, R.id.action_bar_setting);
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void homeButtonGoesBackToTheHomeScreen() throws Exception {
		// The home item of each screen must start MainActivity with FLAG_ACTIVITY_CLEAR_TOP as its
		// only flag.
		for (Activity screen : new Activity[] { start(FavActivity.class), start(SettingActivity.class) }) {
			screen.findViewById(R.id.gd_action_bar_home_item).performClick();
			Intent home = nextStarted();
			assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
		}
	}
}

package com.pelvaza.mobile.android.codeviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaza.mobile.android.codeviewer.model.manager.FavManager;
import com.pelvaza.mobile.android.codeviewer.model.manager.FileHistoryManager;
import com.pelvaza.mobile.android.codeviewer.model.manager.NoteManager;
import com.pelvaza.mobile.android.codeviewer.model.manager.PrefManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.fakes.RoboMenu;

/**
 * Runs each test in a new app: the managers' singletons are dropped, as a new process would.
 * Also reads screens as a user sees them, for the tests and the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	@Before
	public void newProcess() throws Exception {
		for (Class<?> c : new Class<?>[] { FileHistoryManager.class, NoteManager.class,
				FavManager.class, PrefManager.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Runs what is posted to the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app asked to start, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The title in the GreenDroid action bar. */
	public static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.gd_action_bar_title)).getText().toString();
	}

	/** Each row of the list as shown: the texts of its views joined by " | ". */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	public static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String t = texts(group.getChildAt(i));
				if (t.length() > 0) {
					sb.append(sb.length() > 0 ? " | " : "").append(t);
				}
			}
		}
		return sb.toString();
	}

	/** Taps row position of the list, as a finger would. */
	public static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
		idle();
	}

	/** Opens the options menu as the menu key would and clicks its item id. */
	public static void clickMenu(Activity activity, int id) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
		idle();
	}

	/**
	 * Long-presses a row as a finger would, returning the context menu's items; picks item
	 * choose of them unless it is -1.
	 */
	public static List<String> longPress(ListView list, int position, int choose) {
		Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		idle();
		List<String> items = new ArrayList<String>();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		if (menu == null || menu == before || !menu.isShowing()) {
			return items;
		}
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			items.add(String.valueOf(menu.getListView().getAdapter().getItem(i)));
		}
		if (choose >= 0) {
			shadowOf(menu).clickOnItem(choose);
		} else {
			menu.dismiss();
		}
		idle();
		return items;
	}
}

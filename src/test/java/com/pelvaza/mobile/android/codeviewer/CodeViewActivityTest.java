package com.pelvaza.mobile.android.codeviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvaza.mobile.android.codeviewer.model.domain.Note;
import com.pelvaza.mobile.android.codeviewer.model.domain.PageData;
import com.pelvaza.mobile.android.codeviewer.model.manager.FavManager;
import com.pelvaza.mobile.android.codeviewer.model.manager.NoteManager;
import com.pelvaza.mobile.android.codeviewer.utils.CharsetManager;
import com.pelvaza.mobile.android.codeviewer.utils.FileManager;
import com.pelvaza.mobile.android.codeviewer.utils.JavaScriptMake;

import greendroid.widget.ActionBar;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CodeViewActivityTest extends AppTestSupport {

	private static final String CHINESE = "\u4e2d\u6587\u7684\u5185\u5bb9\uff0c\u7528\u6765\u6d4b\u8bd5"
			+ "\u5b57\u7b26\u96c6\u3002\u8fd9\u662f\u7b2c\u4e8c\u53e5\u8bdd\u3002";

	private static File write(String name, String text, String charset) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileUtils.writeStringToFile(f, text, charset);
		return f;
	}

	/** The intent CodeViewerApplication.openCodeViewer sends. */
	private static Intent viewer(File f, String line, String charset) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CodeViewActivity.class);
		i.putExtra(CodeViewActivity.EXTRA_FILE, f.getAbsolutePath());
		i.putExtra(CodeViewActivity.EXTRA_LINE, line);
		i.putExtra(CodeViewActivity.EXTRA_CHARSET, charset);
		return i;
	}

	private static CodeViewActivity open(File f) {
		return start(CodeViewActivity.class, viewer(f, null, null));
	}

	private static String lastUrl(CodeViewActivity a) {
		return shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	/** The object the page calls as jsMake. */
	private static JavaScriptMake jsMake(CodeViewActivity a) {
		return (JavaScriptMake) shadowOf((WebView) a.findViewById(R.id.web_view))
				.getJavascriptInterface("jsMake");
	}

	/** The page function the last javascript: URL called, with its first argument decoded. */
	private static String called(CodeViewActivity a, String function) throws Exception {
		String url = lastUrl(a);
		String start = "javascript:" + function + "('";
		assertTrue(url, url.startsWith(start));
		String data64 = url.substring(start.length(), url.indexOf('\'', start.length()));
		return new String(Base64.decodeBase64(data64), "UTF-8");
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void click(PopupWindow popup, int id) {
		popup.getContentView().findViewById(id).performClick();
		idle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static Note note(File f, int line, String content) {
		Note n = new Note();
		n.setFile(f.getAbsolutePath());
		n.setLine(line);
		n.setContent(content);
		NoteManager.getInstance().insert(n);
		return n;
	}

	@Test
	public void viewerLoadsThePageAndGivesItTheCodeWithItsNotes() throws Exception {
		String code = "class A {\n\tString s = \"\u00e9 " + CHINESE + "\";\n}\n";
		File f = write("Hello.java", code, "UTF-8");
		note(f, 1, "a \"note\"\non two lines " + CHINESE);

		ActivityController<CodeViewActivity> controller = Robolectric.buildActivity(
				CodeViewActivity.class, viewer(f, "1", null)).create();
		CodeViewActivity a = controller.get();
		assertEquals("Hello.java", title(a));
		assertEquals("file:///android_asset/www/snippet.html", lastUrl(a));
		String page = IOUtils.toString(a.getAssets().open("www/snippet.html"), "UTF-8");
		assertTrue(page.contains("jsMake.notifyReady()") && page.contains("jsMake.showNoteDlg("));
		controller.start().resume().visible();

		// the page, once loaded, asks for its data
		jsMake(a).notifyReady();
		assertTrue(lastUrl(a), lastUrl(a).endsWith("', 1, false, 'darkblue', '14')"));
		JSONObject data = new JSONObject(called(a, "iniData"));
		assertEquals(code, data.getString("code"));
		JSONArray notes = data.getJSONArray("notes");
		assertEquals(1, notes.length());
		assertEquals(1, notes.getJSONObject(0).getInt("line"));
		assertEquals("a \"note\"\non two lines " + CHINESE, notes.getJSONObject(0).getString("content"));

		// a tap on the line with index 1 shows its note
		jsMake(a).showNoteDlg("1");
		View pop = popup().getContentView();
		assertTrue(popup().isShowing());
		assertEquals("Notes - 2 line", text(pop, R.id.info));
		assertEquals("a \"note\"\non two lines " + CHINESE, text(pop, R.id.content));
		assertEquals(View.GONE, pop.findViewById(R.id.inline_files).getVisibility());

		CodeViewActivity empty = open(write("Empty.txt", "", "UTF-8"));
		assertEquals("Empty.txt", title(empty));
		assertNull(empty.findViewById(R.id.web_view));
	}

	@Test
	public void notePopupSavesEditsSharesAndDeletesAfterConfirm() throws Exception {
		File f = write("Note.java", "a\nb\nc\n", "UTF-8");
		String path = f.getAbsolutePath();
		CodeViewActivity a = open(f);

		jsMake(a).showNoteDlg("2");
		PopupWindow pop = popup();
		EditText content = (EditText) pop.getContentView().findViewById(R.id.content);
		content.setText("  \n ");
		click(pop, R.id.save);
		assertTrue(pop.isShowing());
		assertTrue(NoteManager.getInstance().getByFile(path).isEmpty());

		content.setText("first \"one\" " + CHINESE);
		click(pop, R.id.save);
		assertFalse(pop.isShowing());
		assertEquals("Note saved", ShadowToast.getTextOfLatestToast());
		assertEquals("first \"one\" " + CHINESE,
				new JSONObject(called(a, "update_note")).getString("content"));

		// editing the note of the line keeps one row for it
		jsMake(a).showNoteDlg("2");
		pop = popup();
		assertEquals("first \"one\" " + CHINESE, text(pop.getContentView(), R.id.content));
		((EditText) pop.getContentView().findViewById(R.id.content)).setText("second");
		click(pop, R.id.save);
		List<Note> notes = NoteManager.getInstance().getByFile(path);
		assertEquals(1, notes.size());
		assertEquals("second", notes.get(0).getContent());
		assertEquals(2, new JSONObject(called(a, "update_note")).getInt("line"));

		jsMake(a).showNoteDlg("2");
		pop = popup();
		click(pop, R.id.note_share);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nsecond"));

		click(pop, R.id.note_delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this note?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, NoteManager.getInstance().getByFile(path).size());
		click(pop, R.id.note_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(NoteManager.getInstance().getByFile(path).isEmpty());
		assertEquals(2, new JSONObject(called(a, "delete_note")).getInt("line"));
		assertEquals("Note deleted", ShadowToast.getTextOfLatestToast());
		assertFalse(pop.isShowing());
	}

	@Test
	public void notePopupOfAnHtmlLineListsItsTargetsAndOpensALocalOne() throws Exception {
		File js = write("app.js", "var x = 1;\n", "UTF-8");
		File html = write("page.html", "<html>\n<script src=\"" + js.getAbsolutePath() + "\"></script>"
				+ "<script src=\"/no/such/file.js\"></script><a href=\"rel.html\">r</a>"
				+ "<link rel=\"stylesheet\" href=\"http://127.0.0.1/s.css\">\n<p>no link</p>\n</html>\n",
				"UTF-8");
		CodeViewActivity a = open(html);

		jsMake(a).showNoteDlg("1");
		View pop = popup().getContentView();
		ListView files = (ListView) pop.findViewById(R.id.inline_files);
		assertEquals(View.VISIBLE, files.getVisibility());
		assertEquals(Arrays.asList("app.js", "http://127.0.0.1/s.css"), rows(files));
		tap(files, 0);
		Intent started = nextStarted();
		assertEquals(CodeViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(js.getAbsolutePath(), started.getStringExtra(CodeViewActivity.EXTRA_FILE));

		jsMake(a).showNoteDlg("2");
		pop = popup().getContentView();
		assertEquals(View.GONE, pop.findViewById(R.id.inline_files).getVisibility());
		assertEquals(View.GONE, pop.findViewById(R.id.inlinefiles_info).getVisibility());
	}

	@Test
	public void actionBarAndMenuOfTheViewer() throws Exception {
		File f = write("Menu.java", "class M {}\n", "UTF-8");
		String path = f.getAbsolutePath();
		CodeViewActivity a = open(f);
		ActionBar bar = a.getGDActionBar();

		bar.getItem(0).getItemView().performClick();
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		bar.getItem(0).getItemView().performClick();
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		bar.getItem(1).getItemView().performClick();
		Intent picker = nextStarted();
		assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(f.getParent(), picker.getStringExtra("file_path"));
		bar.getItem(2).getItemView().performClick();
		Intent notes = nextStarted();
		assertEquals(NotesActivity.class.getName(), notes.getComponent().getClassName());
		assertEquals(path, notes.getStringExtra(NotesActivity.EXTRA_FILE));

		// the menu key
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		MenuItem fav = menu.findItem(R.id.action_bar_fav);
		assertEquals("Favourite", fav.getTitle().toString());
		a.onOptionsItemSelected(fav);
		assertEquals("Unfavourite", fav.getTitle().toString());
		assertEquals(R.drawable.unfav, shadowOf(fav.getIcon()).getCreatedFromResId());
		assertTrue(FavManager.getInstance().getByPath(path) != null);
		a.onOptionsItemSelected(fav);
		assertEquals("Favourite", fav.getTitle().toString());
		assertEquals(R.drawable.fav, shadowOf(fav.getIcon()).getCreatedFromResId());
		assertNull(FavManager.getInstance().getByPath(path));

		a.onOptionsItemSelected(menu.findItem(R.id.action_bar_otherview));
		Intent other = nextStarted();
		assertEquals(Intent.ACTION_VIEW, other.getAction());
		assertEquals("text/html", other.getType());
		assertEquals("file://" + path, other.getDataString());
		a.onOptionsItemSelected(menu.findItem(R.id.action_bar_setting));
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());

		a.onOptionsItemSelected(menu.findItem(R.id.action_bar_charset));
		PopupWindow pop = popup();
		RadioGroup group = (RadioGroup) pop.getContentView().findViewById(R.id.charset_radiogroup);
		assertEquals(R.id.default_charset, group.getCheckedRadioButtonId());
		group.check(R.id.gbk_charset);
		click(pop, R.id.save);
		assertFalse(pop.isShowing());
		Intent gbk = nextStarted();
		assertEquals(path, gbk.getStringExtra(CodeViewActivity.EXTRA_FILE));
		assertEquals("GBK", gbk.getStringExtra(CodeViewActivity.EXTRA_CHARSET));

		Intent detected = chooseCharset(a, R.id.default_charset);
		assertEquals(path, detected.getStringExtra(CodeViewActivity.EXTRA_FILE));
		assertFalse(detected.hasExtra(CodeViewActivity.EXTRA_CHARSET));
	}

	@Test
	public void charsetPopupOfAnEmptyFileOpensAndReopensIt() throws Exception {
		File f = write("empty.txt", "", "UTF-8");
		CodeViewActivity a = open(f);
		for (int id : new int[] { R.id.gbk_charset, R.id.default_charset }) {
			Intent reopened = chooseCharset(a, id);
			assertEquals(f.getAbsolutePath(), reopened.getStringExtra(CodeViewActivity.EXTRA_FILE));
			assertEquals(id == R.id.gbk_charset ? "GBK" : null, reopened.getStringExtra(CodeViewActivity.EXTRA_CHARSET));
		}
	}

	/** Menu → Charset, picks the button id and saves; returns the intent that re-opens the file. */
	private static Intent chooseCharset(CodeViewActivity a, int id) {
		clickMenu(a, R.id.action_bar_charset);
		PopupWindow pop = popup();
		assertTrue(pop.isShowing());
		((RadioGroup) pop.getContentView().findViewById(R.id.charset_radiogroup)).check(id);
		click(pop, R.id.save);
		return nextStarted();
	}

	@Test
	public void aViewerOpenedAfterAFontSizeChangeHandsThePageThatSize() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("fontsize_preference_key", "20").commit();
		CodeViewActivity a = open(write("Font.java", "class F {}\n", "UTF-8"));
		jsMake(a).notifyReady();
		assertTrue(lastUrl(a), lastUrl(a).endsWith("', 0, false, 'darkblue', '20')"));
	}

	@Test
	public void charsetsAreDetectedAndLinesReadInTheirCharset() throws Exception {
		String text = CHINESE + "\n" + CHINESE + CHINESE + "\n";
		File utf8 = write("utf8.txt", text, "UTF-8");
		File gbk = write("gbk.txt", text, "GBK");
		assertEquals("UTF-8", CharsetManager.getCharSet(utf8));
		String detected = CharsetManager.getCharSet(gbk);
		assertTrue(detected, detected.equals("GB18030") || detected.equals("GBK"));
		// Detection leaves no file open.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++) {
			CharsetManager.getCharSet(gbk);
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 5);

		// the viewer reads the GBK file right, detected or chosen in the charset popup
		for (String charset : new String[] { null, "GBK" }) {
			CodeViewActivity a = start(CodeViewActivity.class, viewer(gbk, null, charset));
			jsMake(a).notifyReady();
			assertEquals(text, new JSONObject(called(a, "iniData")).getString("code"));
		}
		CodeViewActivity a = start(CodeViewActivity.class, viewer(gbk, null, "GBK"));
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_bar_charset));
		assertEquals(R.id.gbk_charset, ((RadioGroup) popup().getContentView()
				.findViewById(R.id.charset_radiogroup)).getCheckedRadioButtonId());

		assertEquals(CHINESE, FileManager.getFileContentByLine(gbk.getPath(), 0, "GBK"));
		assertEquals(CHINESE + CHINESE, FileManager.getFileContentByLine(utf8.getPath(), 1, "UTF-8"));
		assertNull(FileManager.getFileContentByLine(utf8.getPath(), 2, "UTF-8"));
	}

	@Test
	public void pageDataAndNotesAreJsonWithQuotesNewlinesAndAnyText() throws Exception {
		String code = "s = \"a\\\\b\";\r\n\tt = '\u00e9\u20ac" + CHINESE + "\u0001';\n</script>";
		PageData pd = new PageData();
		pd.setCode(code);
		pd.setNotes(Arrays.asList(new Note(), new Note()));
		pd.getNotes().get(0).setLine(3);
		pd.getNotes().get(0).setContent("say \"hi\"\nthen " + CHINESE);
		pd.getNotes().get(1).setContent("\\");
		String json = pd.toJson();
		for (char c : json.toCharArray()) {
			assertTrue(json, c >= 0x20 && c < 0x7f);
		}
		JSONObject parsed = new JSONObject(json);
		assertEquals(code, parsed.getString("code"));
		assertEquals(3, parsed.getJSONArray("notes").getJSONObject(0).getInt("line"));
		assertEquals("say \"hi\"\nthen " + CHINESE,
				parsed.getJSONArray("notes").getJSONObject(0).getString("content"));
		assertEquals("\\", parsed.getJSONArray("notes").getJSONObject(1).getString("content"));

		pd.setNotes(Arrays.<Note>asList());
		assertEquals(0, new JSONObject(pd.toJson()).getJSONArray("notes").length());
	}
}

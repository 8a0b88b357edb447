/*
 * Each test starts a JDK HttpServer on a free loopback port that serves the pages map and records
 * every request path and User-Agent, and points HtmlDataThread's static save folder at a temporary
 * folder, putting the old value back afterwards. The tests drive the Open URL screen, or the
 * viewer's note popup through its "jsMake" JavaScript interface, then poll with await, which
 * sleeps and idles the main looper, until the background download has written files or started the
 * viewer. The saved page is checked for its folder name, rewritten css/js links and resolved
 * anchors, and failures for a toast with nothing started.
 */
package com.pelvaza.mobile.android.codeviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelvaza.mobile.android.codeviewer.model.manager.PrefManager;
import com.pelvaza.mobile.android.codeviewer.utils.HtmlDataThread;
import com.pelvaza.mobile.android.codeviewer.utils.JavaScriptMake;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Open URL and remote js/css from the note popup, against a server on 127.0.0.1. */
public class OpenUrlTest extends AppTestSupport {

	/**
	 * A new folder is created for each test and deleted after it, so saved pages never collide
	 * between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private String host;
	private String saveDir;
	private final Map<String, String> pages = new HashMap<String, String>();
	/**
	 * The server handler thread appends to these lists while the test thread reads them, hence the
	 * synchronized wrappers.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> agents = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void serveAndSaveInATemporaryFolder() throws Exception {
		// Port 0 lets the system pick a free port; backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				requests.add(path);
				agents.add(ex.getRequestHeaders().getFirst("User-Agent"));
				String body = pages.get(path);
				// Any path not in pages gets a 404 with a short body, which the failure test
				// expects to end in a toast.
				byte[] bytes = (body == null ? "not found" : body).getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
				// The length sent is the byte count of the UTF-8 body, not its character count.
				ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
				ex.getResponseBody().write(bytes);
				ex.close();
			}
		});
		server.start();
		host = "127.0.0.1:" + server.getAddress().getPort();
		// The three references cover an absolute URL, a root-relative path and a page-relative
		// path, each checked in the first test.
		pages.put("/index.html", "<html><head><title>Demo</title>\n"
				+ "<link rel=\"stylesheet\" href=\"http://" + host + "/css/abs.css\">\n"
				+ "<script src=\"/js/root.js\"></script>\n<script src=\"app.js\"></script>\n"
				+ "</head><body>hi</body></html>");
		pages.put("/site/sub.html", "<html><head><title>Sub</title><script src=\"/js/root.js\"></script></head></html>");
		pages.put("/site/index.html", "<html><head><title>Site</title><link rel=\"stylesheet\" href=\"css/style.css\">"
				+ "<script src=\"js/app.js\"></script></head><body><a href=\"about.html\">a</a>"
				+ "<a href=\"/top.html\">t</a></body></html>");
		pages.put("/site/css/style.css", "p{}");
		pages.put("/site/js/app.js", "var site;");
		// A path without an extension, fetched with a query string, checks that relative links
		// resolve against /site/ and ignore the query.
		pages.put("/site/list", "<html><head><title>List</title></head><body><a href=\"about.html\">a</a></body></html>");
		pages.put("/notitle.html", "<html><body>no title</body></html>");
		pages.put("/css/abs.css", "body{}");
		pages.put("/js/root.js", "var root;");
		pages.put("/app.js", "var app;");
		// The field is static and shared by every test, so its old value is kept for stop to
		// restore.
		saveDir = HtmlDataThread.HTML_SAVE_DIRNAME;
		HtmlDataThread.HTML_SAVE_DIRNAME = tmp.getRoot().getAbsolutePath() + "/";
	}

	@After
	public void stop() {
		// Stops at once, with no wait for open exchanges.
		server.stop(0);
		HtmlDataThread.HTML_SAVE_DIRNAME = saveDir;
	}

	@Test
	public void openUrlSavesThePageWithItsCssJsAndOpensIt() throws Exception {
		PrefManager.getInstance().setUserAgentOption(99);
		UrlPickerActivity picker = start(UrlPickerActivity.class);
		RadioGroup group = (RadioGroup) picker.findViewById(R.id.useragent_radiogroup);
		assertEquals(5, group.getChildCount());
		// A saved option that is no longer in the list preselects the first.
		assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
		((RadioButton) group.getChildAt(1)).setChecked(true);
		((CheckBox) picker.findViewById(R.id.download_cssjs)).setChecked(true);
		((EditText) picker.findViewById(R.id.content)).setText(host + "/index.html");
		// The click starts the download off the main thread; awaitStarted then polls until the
		// viewer start is recorded.
		picker.findViewById(R.id.ok).performClick();

		Intent opened = awaitStarted();
		// The page is saved in a folder named after its title "Demo", under the same name plus
		// ".html".
		File page = new File(tmp.getRoot(), "Demo/Demo.html");
		assertEquals(CodeViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(page.getAbsolutePath(), opened.getStringExtra(CodeViewActivity.EXTRA_FILE));
		// Radio button 1 maps to entry 1 of the user-agent values; the server must have seen that
		// agent, the choice must be stored as 1, and a new picker must preselect it.
		String iphone = picker.getResources().getStringArray(R.array.pref_user_agent_values)[1];
		assertEquals(iphone, agents.get(0));
		assertEquals(1, PrefManager.getInstance().getUserAgentOption());
		RadioGroup again = (RadioGroup) start(UrlPickerActivity.class).findViewById(R.id.useragent_radiogroup);
		assertTrue(((RadioButton) again.getChildAt(1)).isChecked());

		// Each css/js link now points into the page's folder, and the file it names is saved there.
		Document doc = Jsoup.parse(page, "UTF-8");
		// Links are rewritten to absolute paths under the page folder that mirror the URL path:
		// /css/abs.css becomes css/abs.css, /js/root.js becomes js/root.js, app.js stays app.js.
		final String dir = page.getParent() + "/";
		String[] links = { doc.select("link").attr("href"), doc.select("script").get(0).attr("src"),
				doc.select("script").get(1).attr("src") };
		String[] expected = { "css/abs.css", "js/root.js", "app.js" };
		String[] bodies = { "body{}", "var root;", "var app;" };
		for (int i = 0; i < links.length; i++) {
			assertEquals(dir + expected[i], links[i]);
			assertSaved(bodies[i], new File(links[i]));
		}
		// The last request is a css/js download, so those use the chosen agent as well.
		assertEquals(iphone, agents.get(agents.size() - 1));
	}

	@Test
	public void aRemoteScriptInTheNotePopupOfAnHtmlFileIsSavedBesideItAndOpened() throws Exception {
		File html = tmp.newFile("page.html");
		FileUtils.writeStringToFile(html, "<html>\n<script src=\"http://" + host
				+ "/js/root.js\"></script>\n</html>\n", "UTF-8");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CodeViewActivity.class);
		intent.putExtra(CodeViewActivity.EXTRA_FILE, html.getAbsolutePath());
		CodeViewActivity viewer = start(CodeViewActivity.class, intent);
		// The test calls the interface the web view registered as "jsMake" directly, opening the
		// note popup for line "1", the line holding the script tag.
		JavaScriptMake jsMake = (JavaScriptMake) shadowOf((WebView) viewer.findViewById(R.id.web_view))
				.getJavascriptInterface("jsMake");
		jsMake.showNoteDlg("1");

		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView files = (ListView) popup.getContentView().findViewById(R.id.inline_files);
		assertEquals("http://" + host + "/js/root.js", rows(files).get(0));
		tap(files, 0);

		Intent opened = awaitStarted();
		// The script is saved beside the HTML file, under its URL path.
		File saved = new File(tmp.getRoot(), "js/root.js");
		assertEquals(saved.getAbsolutePath(), opened.getStringExtra(CodeViewActivity.EXTRA_FILE));
		assertEquals("var root;", FileUtils.readFileToString(saved, "UTF-8"));
	}

	@Test
	public void aRepeatedTitleIsSavedInANumberedFolderAndRootRelativeCssJsComeFromTheServerRoot() throws Exception {
		UrlPickerActivity picker = start(UrlPickerActivity.class);
		((EditText) picker.findViewById(R.id.content)).setText("http://" + host + "/index.html");
		picker.findViewById(R.id.ok).performClick();
		assertEquals(new File(tmp.getRoot(), "Demo/Demo.html").getAbsolutePath(),
				awaitStarted().getStringExtra(CodeViewActivity.EXTRA_FILE));
		// A second fetch of the same title gets "-1" added to both folder and file name.
		picker.findViewById(R.id.ok).performClick();
		assertEquals(new File(tmp.getRoot(), "Demo-1/Demo-1.html").getAbsolutePath(),
				awaitStarted().getStringExtra(CodeViewActivity.EXTRA_FILE));

		// A root-relative script of a page below the server root comes from the server root.
		((CheckBox) picker.findViewById(R.id.download_cssjs)).setChecked(true);
		((EditText) picker.findViewById(R.id.content)).setText("http://" + host + "/site/sub.html");
		picker.findViewById(R.id.ok).performClick();
		awaitStarted();
		assertSaved("var root;", new File(tmp.getRoot(), "Sub/js/root.js"));
	}

	@Test
	public void anInvalidAddressAPageWithoutTitleAndA404GiveAToast() throws Exception {
		UrlPickerActivity picker = start(UrlPickerActivity.class);
		EditText content = (EditText) picker.findViewById(R.id.content);
		View loading = picker.findViewById(R.id.fullscreen_loading_indicator);

		content.setText("not an address");
		picker.findViewById(R.id.ok).performClick();
		idle();
		// Input with a space is rejected before any request is sent.
		assertEquals("Invalid address: http://not an address", ShadowToast.getTextOfLatestToast());
		assertTrue(requests.isEmpty());

		// A page without a title and a 404 both count as failures; each sends exactly one request,
		// two in all.
		for (String path : new String[] { "/notitle.html", "/missing.html" }) {
			content.setText(host + path);
			picker.findViewById(R.id.ok).performClick();
			// The loading overlay is shown as soon as the button is pressed and must be hidden
			// once the failure toast appears.
			assertEquals(View.VISIBLE, loading.getVisibility());
			assertTrue(path, await(new Callable<Boolean>() {
				public Boolean call() {
					return "The page could not be retrieved".equals(ShadowToast.getTextOfLatestToast());
				}
			}));
			assertEquals(View.GONE, loading.getVisibility());
			// Clears the toast so the next round cannot match the previous one.
			ShadowToast.reset();
		}
		assertEquals(2, requests.size());
		assertNull(nextStarted());
	}

	@Test
	public void relativeCssJsLinksOfAPageBelowTheRootNameTheSavedFiles() throws Exception {
		// For a page under /site/, css/style.css and js/app.js must resolve there and be saved at
		// the paths the rewritten links name.
		Document doc = Jsoup.parse(fetch(start(UrlPickerActivity.class), host + "/site/index.html"), "UTF-8");
		String[] links = { doc.select("link").attr("href"), doc.select("script").attr("src") };
		String[] bodies = { "p{}", "var site;" };
		for (int i = 0; i < links.length; i++) {
			assertSaved(bodies[i], new File(links[i]));
		}
	}

	@Test
	public void relativeLinksResolveAsABrowserWould() throws Exception {
		UrlPickerActivity picker = start(UrlPickerActivity.class);
		Document doc = Jsoup.parse(fetch(picker, host + "/site/index.html"), "UTF-8");
		// about.html resolves against the page's folder and /top.html against the server root,
		// both made absolute.
		assertEquals("http://" + host + "/site/about.html", doc.select("a").get(0).attr("href"));
		assertEquals("http://" + host + "/top.html", doc.select("a").get(1).attr("href"));
		doc = Jsoup.parse(fetch(picker, host + "/site/list?id=1"), "UTF-8");
		// The query is dropped: about.html still resolves under /site/.
		assertEquals("http://" + host + "/site/about.html", doc.select("a").attr("href"));
	}

	@Test
	public void titlesWithCharactersAUriPathCantHoldAreSavedAndOpened() throws Exception {
		UrlPickerActivity picker = start(UrlPickerActivity.class);
		// "|" and "?" are kept in both folder and file name, and the viewer titles itself with the
		// file name.
		for (String title : new String[] { "News | Site", "What is it?" }) {
			pages.put("/t.html", "<html><head><title>" + title + "</title></head><body>x</body></html>");
			File page = fetch(picker, host + "/t.html");
			assertEquals(new File(tmp.getRoot(), title + "/" + title + ".html"), page);
			assertTrue(FileUtils.readFileToString(page, "UTF-8").contains(title));
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), CodeViewActivity.class);
			intent.putExtra(CodeViewActivity.EXTRA_FILE, page.getAbsolutePath());
			assertEquals(title + ".html", title(start(CodeViewActivity.class, intent)));
		}
		// The title is one folder: its "/" can't lead out of the save folder.
		pages.put("/t.html", "<html><head><title>../../Up/Out</title></head><body>x</body></html>");
		// Each "/" becomes "_" while the dots stay, so the page lands one level under the save
		// folder.
		assertEquals(new File(tmp.getRoot(), ".._.._Up_Out/.._.._Up_Out.html"), fetch(picker, host + "/t.html"));
	}

	@Test
	public void afterBackFromTheViewerTheNextFetchHidesThePickersOverlay() throws Exception {
		// A controller is used so the lifecycle steps of a back press can be replayed in order
		// below.
		ActivityController<UrlPickerActivity> picker = Robolectric.buildActivity(UrlPickerActivity.class).setup();
		View loading = picker.get().findViewById(R.id.fullscreen_loading_indicator);
		File page = fetch(picker.get(), host + "/index.html");
		picker.pause().stop();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CodeViewActivity.class);
		intent.putExtra(CodeViewActivity.EXTRA_FILE, page.getAbsolutePath());
		ActivityController<CodeViewActivity> viewer = Robolectric.buildActivity(CodeViewActivity.class, intent).setup();
		viewer.pause();
		// The picker resumes before the viewer is stopped and destroyed, the order a back press
		// from the viewer produces.
		picker.restart().start().resume();
		viewer.stop().destroy();

		fetch(picker.get(), host + "/site/index.html");
		// fetch has already waited for the viewer start, so by then the overlay must be hidden
		// again.
		assertEquals(View.GONE, loading.getVisibility());
	}

	@Test
	public void aPageThatArrivesAfterThePickerIsDestroyedOpensNothing() throws Exception {
		ActivityController<UrlPickerActivity> picker = Robolectric.buildActivity(UrlPickerActivity.class).setup();
		((EditText) picker.get().findViewById(R.id.content)).setText(host + "/index.html");
		picker.get().findViewById(R.id.ok).performClick();
		// The picker is destroyed right after the click, before the download can finish.
		picker.pause().stop().destroy();

		// The saved page shows that the download completed despite the destroyed picker.
		final File page = new File(tmp.getRoot(), "Demo/Demo.html");
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return page.exists();
			}
		}));
		// About a second more of idling gives a late start the chance to appear.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			idle();
		}
		assertNull(nextStarted());
	}

	/** Fetches address from the Open URL screen, css/js on, and returns the page it opened. */
	private static File fetch(UrlPickerActivity picker, String address) throws Exception {
		((CheckBox) picker.findViewById(R.id.download_cssjs)).setChecked(true);
		((EditText) picker.findViewById(R.id.content)).setText(address);
		// The checkbox is ticked so css and js are fetched too; the returned file is the
		// EXTRA_FILE of the started viewer.
		picker.findViewById(R.id.ok).performClick();
		return new File(awaitStarted().getStringExtra(CodeViewActivity.EXTRA_FILE));
	}

	/** Waits for the worker to save the file, then checks what it holds. */
	private static void assertSaved(String body, final File saved) throws Exception {
		// Waits up to 10 s; the message names the file that never appeared.
		assertTrue(saved + " not saved", await(new Callable<Boolean>() {
			public Boolean call() {
				return saved.exists();
			}
		}));
		assertEquals(body, FileUtils.readFileToString(saved, "UTF-8"));
	}

	/** Runs the main looper until done, for at most 10 s. */
	private static boolean await(Callable<Boolean> done) throws Exception {
		// At most 100 rounds of 100 ms, each idling the main looper so callbacks posted by the
		// worker run.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(100);
			idle();
		}
		// A last check gives the result, false if time ran out.
		return done.call();
	}

	private static Intent awaitStarted() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued so nextStarted below can take it.
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		return nextStarted();
	}
}

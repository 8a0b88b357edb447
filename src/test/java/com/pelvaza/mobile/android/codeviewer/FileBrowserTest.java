/*
 * Drives the file picker, archive browsing and favourites through real activities under
 * Robolectric. Before each test, a small project folder is built in the cache dir, and
 * BaseArchive's static UNARCHIVE_DIRNAME is pointed by reflection at a cache subfolder; after the
 * test, the saved value is put back. Helpers start the picker either from the home screen or with
 * a path extra, and they write zip, jar, tar or tar.gz archives from entry names. Archive levels
 * are listed on a background thread, so every step into or out of an archive waits until the
 * loading dialog is hidden before it reads the rows.
 */
package com.pelvaza.mobile.android.codeviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvaza.mobile.android.codeviewer.Archive.BaseArchive;
import com.pelvaza.mobile.android.codeviewer.model.domain.ArchiveFile;
import com.pelvaza.mobile.android.codeviewer.model.domain.Fav;
import com.pelvaza.mobile.android.codeviewer.model.manager.FavManager;
import com.pelvaza.mobile.android.codeviewer.model.manager.FileHistoryManager;
import com.pelvaza.mobile.android.codeviewer.model.manager.PrefManager;
import com.pelvaza.mobile.android.codeviewer.utils.ArchiveManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The file browser, archives in it, and favourites. */
public class FileBrowserTest extends AppTestSupport {

	/**
	 * Names ending in "/" are written as empty folder entries. ".hidden" and "../evil.txt" are
	 * never among the expected rows, and "../evil.txt" climbs out of the archive, so extracting it
	 * must give an empty path.
	 */
	private static final String[] ENTRIES = { "src/", "src/Main.java", "src/util/", "src/util/U.java",
			"README.txt", ".hidden", "../evil.txt" };

	private File dir;
	private File tmp;
	/**
	 * These hold the reflected static field and its value from before the test, which restore puts
	 * back.
	 */
	private Field unarchiveDir;
	private Object savedUnarchiveDir;

	@Before
	public void folders() throws Exception {
		dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "proj");
		// "Zdir" and "B.java" check the sort order: folders come before files, and names ignore
		// case. A plain case-sensitive sort would put Zdir before sub and B.java before a.txt.
		new File(dir, "sub").mkdirs();
		new File(dir, "Zdir").mkdirs();
		FileUtils.writeStringToFile(new File(dir, "a.txt"), "a", "UTF-8");
		FileUtils.writeStringToFile(new File(dir, "B.java"), "class B {}", "UTF-8");
		// The expected rows never show this hidden file.
		FileUtils.writeStringToFile(new File(dir, ".hidden"), "h", "UTF-8");
		FileUtils.writeStringToFile(new File(dir, "sub/c.py"), "c", "UTF-8");
		tmp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unarchive");
		unarchiveDir = BaseArchive.class.getDeclaredField("UNARCHIVE_DIRNAME");
		unarchiveDir.setAccessible(true);
		savedUnarchiveDir = unarchiveDir.get(null);
		// Set with a trailing slash. With this value, app.zip's entry src/Main.java is expected at
		// unarchive/app/src/Main.java, and lib.tar.gz's entries are expected under unarchive/lib/,
		// named after the archive without its extensions.
		unarchiveDir.set(null, tmp.getAbsolutePath() + "/");
	}

	@After
	public void restore() throws Exception {
		unarchiveDir.set(null, savedUnarchiveDir);
	}

	@Test
	public void pickerBrowsesFoldersAndOpensAFile() throws Exception {
		PrefManager.getInstance().setLastVisitedDir(new File(dir, "sub").getAbsolutePath());
		FilePickerActivity picker = openFilePicker();
		ListView list = picker.getListView();
		// The first row is always ".." here, so the folder's own entries start at position 1.
		assertEquals(Arrays.asList("..", "c.py"), rows(list));

		tap(list, 0);
		List<String> proj = Arrays.asList("..", "sub", "Zdir", "a.txt", "B.java");
		assertEquals(proj, rows(list));
		assertEquals(R.drawable.folder, icon(list, 1));
		assertEquals(R.drawable.java, icon(list, 4));
		// Entering sub and then pressing back must return to proj rather than finish the picker.
		tap(list, 1);
		back(picker);
		assertEquals(proj, rows(list));
		assertFalse(picker.isFinishing());

		// Row 4 is B.java. Opening it starts the viewer, records a history row and finishes the
		// picker.
		tap(list, 4);
		String path = new File(dir, "B.java").getAbsolutePath();
		Intent viewer = nextStarted();
		assertEquals(CodeViewActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(path, viewer.getStringExtra(CodeViewActivity.EXTRA_FILE));
		assertNotNull(FileHistoryManager.getInstance().getByPath(path));
		assertTrue(picker.isFinishing());
		// A new picker from the home screen lists proj again, the folder the file was opened from.
		assertEquals(proj, rows(openFilePicker().getListView()));
	}

	@Test
	public void pickerListsAZipEntersItsFoldersAndOpensAnInnerFile() throws Exception {
		File zip = archive(new File(dir, "app.zip"));
		ListView list = startPicker(zip.getAbsolutePath()).getListView();
		// Folders come first in the rows, even though ArchiveManager returns entries in the order
		// they were written.
		List<String> top = Arrays.asList("..", "src", "README.txt");
		assertEquals(top, rows(list));
		assertEquals(R.drawable.folder, icon(list, 1));

		// A plain tap is not enough inside an archive, because each level is listed on a thread.
		tapAndWait(list, 1);
		assertEquals(Arrays.asList("..", "util", "Main.java"), rows(list));
		tapAndWait(list, 1);
		assertEquals(Arrays.asList("..", "U.java"), rows(list));
		tapAndWait(list, 0);
		assertEquals(Arrays.asList("..", "util", "Main.java"), rows(list));
		tapAndWait(list, 0);
		assertEquals(top, rows(list));
		// At the top of the archive, ".." leaves it for the folder holding it. That listing needs
		// no wait.
		tap(list, 0);
		assertEquals(Arrays.asList("..", "sub", "Zdir", "a.txt", "app.zip", "B.java"), rows(list));
		assertEquals(R.drawable.pack, icon(list, 4));
		tapAndWait(list, 4);
		assertEquals(top, rows(list));
		tapAndWait(list, 1);

		// Row 2 is Main.java. Tapping it extracts the file and then opens the extracted copy.
		tap(list, 2);
		File extracted = new File(tmp, "app/src/Main.java");
		assertEquals("text of src/Main.java", FileUtils.readFileToString(extracted, "UTF-8"));
		assertEquals(extracted.getAbsolutePath(), nextStarted().getStringExtra(CodeViewActivity.EXTRA_FILE));
	}

	@Test
	public void eachArchiveTypeListsItsLevelsAndExtractsOnlyInsideItsFolder() throws Exception {
		// The folder the archives extract to does not exist yet, as on a new device.
		for (String name : new String[] { "lib.jar", "lib.tar", "lib.tar.gz" }) {
			String pack = archive(new File(dir, name)).getAbsolutePath();
			// getFiles returns only the top level, with a trailing "/" on folders, and
			// getInnerDirFiles returns only direct children in archive order. For example, "src/"
			// gives src/Main.java before src/util/, but not src/util/U.java.
			assertEquals(name, Arrays.asList("src/", "README.txt"), ArchiveManager.getFiles(pack));
			assertEquals(name, Arrays.asList("src/Main.java", "src/util/"),
					ArchiveManager.getInnerDirFiles(pack, "src/"));
			assertEquals(name, Arrays.asList("src/util/U.java"),
					ArchiveManager.getInnerDirFiles(pack, "src/util/"));

			File inner = ArchiveManager.getInnerFile(new ArchiveFile("src/util/U.java", pack));
			assertEquals(name, new File(tmp, "lib/src/util/U.java").getAbsolutePath(), inner.getAbsolutePath());
			assertEquals("text of src/util/U.java", FileUtils.readFileToString(inner, "UTF-8"));
			// A name that climbs out of the extraction folder gives a File with an empty path, and
			// nothing is written beside the folder.
			assertEquals(name, "", ArchiveManager.getInnerFile(new ArchiveFile("../evil.txt", pack)).getPath());
			assertFalse(name, new File(tmp, "evil.txt").exists());
			// Deleting the extraction folder makes each archive type start without it.
			FileUtils.deleteDirectory(tmp);
		}
	}

	@Test
	public void aTarGzIsListedAsItIsNowAndAZipCutShortGivesNoFile() throws Exception {
		String pack = archive(new File(dir, "lib.tar.gz")).getAbsolutePath();
		assertEquals(Arrays.asList("src/", "README.txt"), ArchiveManager.getFiles(pack));
		// A same-named archive in another folder, then a newer version of the first.
		assertEquals(Arrays.asList("other.txt"),
				ArchiveManager.getFiles(archive(new File(dir, "sub/lib.tar.gz"), "other.txt").getAbsolutePath()));
		File newer = archive(new File(pack), "new.txt");
		// This moves the rewritten file's modified time 2 seconds ahead, so it differs from the
		// first listing's file by time as well as by content. The listing must then show only
		// new.txt.
		newer.setLastModified(newer.lastModified() + 2000);
		assertEquals(Arrays.asList("new.txt"), ArchiveManager.getFiles(pack));

		File cut = new File(dir, "cut.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(cut));
		zip.putNextEntry(new ZipEntry("Big.java"));
		byte[] data = new byte[100000];
		// Seeded random bytes barely compress, so halving the file cuts into the entry's data and
		// drops the zip's central directory. Extraction must then give an empty path.
		new Random(1).nextBytes(data);
		zip.write(data);
		zip.close();
		RandomAccessFile half = new RandomAccessFile(cut, "rw");
		half.setLength(cut.length() / 2);
		half.close();
		assertEquals("", ArchiveManager.getInnerFile(new ArchiveFile("Big.java", cut.getAbsolutePath())).getPath());
	}

	@Test
	public void longPressFavouritesAndTheFavListOpensThem() throws Exception {
		File zip = archive(new File(dir, "app.zip"));
		// gone.java never exists on disk. Its add time of 1000 is older than the zip's 2000.
		FavManager.getInstance().insert(fav(new File(dir, "gone.java").getAbsolutePath(), 1000));
		FavManager.getInstance().insert(fav(zip.getAbsolutePath(), 2000));
		PrefManager.getInstance().setLastVisitedDir(dir.getAbsolutePath());
		FilePickerActivity picker = openFilePicker();
		ListView list = picker.getListView();
		// Row 5 is B.java. The long-press menu holds the single item "Favourite", and choosing
		// item 0 adds the favourite.
		assertEquals(Arrays.asList("Favourite"), longPress(list, 5, 0));
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
		// The short sleep keeps the two new favourites' add times distinct.
		Thread.sleep(5);
		assertEquals(Arrays.asList("Favourite"), longPress(list, 1, 0));

		picker.getGDActionBar().getItem(0).getItemView().performClick();
		FavActivity favs = start(FavActivity.class, nextStarted());
		ListView favList = favs.getListView();
		// The rows are ordered newest first: sub and B.java, added during the test, come before
		// app.zip (2000) and gone.java (1000).
		assertEquals(Arrays.asList("sub", "B.java", "app.zip", "gone.java"), favNames(favList));
		assertEquals(R.drawable.folder, icon(favList, 0));
		assertEquals(R.drawable.java, icon(favList, 1));
		assertEquals(R.drawable.pack, icon(favList, 2));
		// The missing gone.java is shown with the folder icon.
		assertEquals(R.drawable.folder, icon(favList, 3));

		tap(favList, 1);
		assertEquals(CodeViewActivity.class.getName(), nextStarted().getComponent().getClassName());
		for (int row : new int[] { 2, 0 }) {
			tap(favList, row);
			Intent open = nextStarted();
			assertEquals(FilePickerActivity.class.getName(), open.getComponent().getClassName());
			// This assumes getAll returns favourites in the same order as the rows.
			assertEquals(FavManager.getInstance().getAll().get(row).getPath(),
					open.getStringExtra(FilePickerActivity.EXTRA_FILE_PATH));
		}

		assertEquals(Arrays.asList("Remove from favourites"), longPress(favList, 1, 0));
		assertNull(FavManager.getInstance().getByPath(new File(dir, "B.java").getAbsolutePath()));
		assertEquals(Arrays.asList("sub", "app.zip", "gone.java"), favNames(favList));
		// Passing -1 only reads the menu and dismisses it.
		assertEquals(Arrays.asList("Remove from favourites"), longPress(favList, 1, -1));
	}

	private static List<String> favNames(ListView favList) {
		List<String> names = new ArrayList<String>();
		for (String row : rows(favList)) {
			// Rows join their texts with " | ". split takes a regex, so the pipe is escaped, and
			// the first part is the name.
			names.add(row.split(" \\| ")[0]);
		}
		return names;
	}

	@Test
	public void theRootShowsEveryRowUnderItsOwnName() throws Exception {
		PrefManager.getInstance().setLastVisitedDir(dir.getAbsolutePath());
		ListView list = openFilePicker().getListView();
		// The depth is the number of path parts. For example, "/data/app/cache/proj" splits into 5
		// parts, one of them the empty part before the first slash, so 4 taps on ".." reach "/".
		for (int depth = dir.getAbsolutePath().split("/").length - 1; depth > 0; depth--) {
			assertEquals("..", rows(list).get(0));
			tap(list, 0);
		}
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((File) list.getItemAtPosition(i)).getName());
		}
		// At "/" the first item is a child of the root, so the root has no ".." row.
		assertEquals("/", ((File) list.getItemAtPosition(0)).getParent());
		assertEquals(names, rows(list));
	}

	@Test
	public void backAndResumeInsideAZipFolderListTheArchive() throws Exception {
		File zip = archive(new File(dir, "app.zip"));
		ActivityController<FilePickerActivity> picker = Robolectric.buildActivity(FilePickerActivity.class,
				pickerIntent(zip.getAbsolutePath())).setup();
		waitForListing();
		ListView list = picker.get().getListView();
		tapAndWait(list, 1);
		tapAndWait(list, 1);
		// A full stop-and-restart of the picker while it is inside src/util must list the same
		// archive folder again.
		picker.pause().stop().restart().start().resume();
		waitForListing();
		assertEquals(Arrays.asList("..", "U.java"), rows(list));

		// Back goes up one archive level at a time, then leaves the archive for its folder,
		// without finishing the picker.
		back(picker.get());
		assertEquals(Arrays.asList("..", "util", "Main.java"), rows(list));
		back(picker.get());
		assertEquals(Arrays.asList("..", "src", "README.txt"), rows(list));
		back(picker.get());
		assertEquals(Arrays.asList("..", "sub", "Zdir", "a.txt", "app.zip", "B.java"), rows(list));
		assertFalse(picker.get().isFinishing());
	}

	private static void back(FilePickerActivity picker) throws Exception {
		// Sends a down and an up event, as a hardware back key does. The wait is needed because
		// going up inside an archive relists on a thread.
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitForListing();
	}

	@Test
	public void favouriteTogglesAndArchiveEntriesOfferNone() throws Exception {
		String path = new File(dir, "B.java").getAbsolutePath();
		PrefManager.getInstance().setLastVisitedDir(dir.getAbsolutePath());
		ListView list = openFilePicker().getListView();
		// Row 4 is B.java, because no archive exists yet. The second long press on the same row
		// offers removal instead of "Favourite".
		longPress(list, 4, 0);
		assertNotNull(FavManager.getInstance().getByPath(path));
		assertEquals(Arrays.asList("Remove from favourites"), longPress(list, 4, 0));
		assertEquals("Unfavourite", ShadowToast.getTextOfLatestToast());
		assertNull(FavManager.getInstance().getByPath(path));

		File zip = archive(new File(dir, "app.zip"));
		ListView inZip = startPicker(zip.getAbsolutePath()).getListView();
		// Row 2 is README.txt inside the zip. No menu appears, so longPress returns an empty list.
		assertEquals(new ArrayList<String>(), longPress(inZip, 2, -1));
	}

	/** The browser as the home screen's "Open file" row starts it. */
	private FilePickerActivity openFilePicker() {
		// Row 0 of the home list opens the picker. The intent it asks for is captured and started
		// by hand, since the test host starts no activity itself.
		tap(start(MainActivity.class).getListView(), 0);
		return start(FilePickerActivity.class, nextStarted());
	}

	/** The browser as a history or favourite row starts it for a folder or an archive. */
	private FilePickerActivity startPicker(String path) throws Exception {
		FilePickerActivity picker = start(FilePickerActivity.class, pickerIntent(path));
		// A path extra that names an archive is listed on a thread, so the picker is only ready
		// after the wait.
		waitForListing();
		return picker;
	}

	private static Intent pickerIntent(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePickerActivity.class);
		intent.putExtra(FilePickerActivity.EXTRA_FILE_PATH, path);
		return intent;
	}

	private static void tapAndWait(ListView list, int position) throws Exception {
		tap(list, position);
		waitForListing();
	}

	/** Waits for GetArchiveFilesThread: its reply hides the loading dialog. */
	private static void waitForListing() throws Exception {
		Dialog loading = ShadowDialog.getLatestDialog();
		// This polls up to 1000 times at 10 ms each, about 10 seconds, running the main looper on
		// each pass so the thread's posted reply gets handled. If there is no dialog, or it is
		// already hidden, the method returns at once, and the assertion fails on timeout.
		for (int i = 0; i < 1000 && loading != null && loading.isShowing(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertFalse(loading != null && loading.isShowing());
	}

	private static int icon(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// Builds a fresh row view and reads the resource id of the first ImageView found depth
		// first.
		return shadowOf(findImage(row).getDrawable()).getCreatedFromResId();
	}

	private static ImageView findImage(View view) {
		if (view instanceof ImageView) {
			return (ImageView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ImageView image = findImage(((ViewGroup) view).getChildAt(i));
			if (image != null) {
				return image;
			}
		}
		return null;
	}

	private static Fav fav(String path, long time) {
		Fav fav = new Fav();
		fav.setPath(path);
		fav.setAddTime(time);
		return fav;
	}

	/**
	 * Writes entries, or ENTRIES when none are given, as a zip/jar, tar or tar.gz, by the name;
	 * each file holds "text of NAME".
	 */
	private static File archive(File file, String... entries) throws Exception {
		// Callers that pass no names get ENTRIES.
		entries = entries.length > 0 ? entries : ENTRIES;
		OutputStream out = new FileOutputStream(file);
		// Jar files use the zip format, so both are written the same way.
		if (file.getName().endsWith(".zip") || file.getName().endsWith(".jar")) {
			ZipOutputStream zip = new ZipOutputStream(out);
			for (String name : entries) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(data(name));
				zip.closeEntry();
			}
			zip.close();
			return file;
		}
		// Only names ending in ".gz" are gzip-wrapped, so lib.tar stays a plain tar.
		TarArchiveOutputStream tar = new TarArchiveOutputStream(file.getName().endsWith(".gz")
				? new GzipCompressorOutputStream(out) : out);
		for (String name : entries) {
			byte[] data = data(name);
			TarArchiveEntry entry = new TarArchiveEntry(name);
			// The tar header carries the size before the data is written, so it must match the
			// bytes written below.
			entry.setSize(data.length);
			tar.putArchiveEntry(entry);
			tar.write(data);
			tar.closeArchiveEntry();
		}
		tar.close();
		return file;
	}

	private static byte[] data(String name) throws Exception {
		// Folder entries get no bytes. Any other entry holds "text of " plus its name in UTF-8, so
		// "src/Main.java" holds "text of src/Main.java".
		return name.endsWith("/") ? new byte[0] : ("text of " + name).getBytes("UTF-8");
	}
}

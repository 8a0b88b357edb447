/*
 * Browses folders and the contents of archive files. It starts from the last visited directory,
 * falls back to /sdcard/ and then to /, and an intent path overrides all of these. Plain folders
 * are listed at once, after filtering hidden files and extensions. Archives and their inner
 * folders are listed on a GetArchiveFilesThread, whose result reaches handler on the main looper
 * and fills the list there. mDirectory holds the current location, and refresh, Back and click all
 * read or replace it. Choosing a file that is not an archive stores its folder as the last visited
 * one, opens the file in the code viewer and closes the picker.
 */
package com.pelvaza.mobile.android.codeviewer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaza.mobile.android.codeviewer.model.domain.ArchiveFile;
import com.pelvaza.mobile.android.codeviewer.model.domain.SourceFile;
import com.pelvaza.mobile.android.codeviewer.model.manager.FavManager;
import com.pelvaza.mobile.android.codeviewer.model.manager.PrefManager;
import com.pelvaza.mobile.android.codeviewer.utils.ArchiveManager;
import com.pelvaza.mobile.android.codeviewer.utils.BaseThread;
import com.pelvaza.mobile.android.codeviewer.utils.FileExtManager;
import com.pelvaza.mobile.android.codeviewer.utils.GetArchiveFilesThread;
import com.pelvaza.mobile.android.codeviewer.utils.IconManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 文件或压缩文件浏览窗口
 *
 */
public class FilePickerActivity extends BaseListActivity {
	
	private static final String TAG = "FilePickerActivity";
	private static final String DEFAULT_INITIAL_DIRECTORY = "/sdcard/";
	
	public static final String EXTRA_FILE_PATH = "file_path";
	public static final String EXTRA_SHOW_HIDDEN_FILES = "show_hidden_files";
	public static final String EXTRA_ACCEPTED_FILE_EXTENSIONS = "accepted_file_extensions";
	
	/**
	 * Backing list shared with mAdapter. Code clears and refills it in place, then calls
	 * notifyDataSetChanged. When row 0 is present, it may be the parent entry.
	 */
	protected ArrayList<File> mFiles;
	protected FilePickerListAdapter mAdapter;
	protected String[] acceptedFileExtensions;
	/**
	 * Current location. It is a plain directory, an archive file, or an ArchiveFile standing for a
	 * folder inside an archive.
	 */
	protected File mDirectory;
	protected boolean mShowHiddenFiles = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(R.string.browse);
		super.onCreate(savedInstanceState);

		String defaultDir = PrefManager.getInstance().getLastVisitedDir();
		mDirectory = new File(defaultDir);
		if(!mDirectory.exists())
			mDirectory = new File(DEFAULT_INITIAL_DIRECTORY);
		
		// A second existence check, so a missing /sdcard/ falls back to the root.
		if(!mDirectory.exists())
			mDirectory = new File("/");			
		mFiles = new ArrayList<File>();
		mAdapter = new FilePickerListAdapter(this, mFiles);
		setListAdapter(mAdapter);

		// An empty array makes ExtensionFilenameFilter accept every file.
		acceptedFileExtensions = new String[0];
		
		if(getIntent().hasExtra(EXTRA_FILE_PATH)) {
			mDirectory = new File(getIntent().getStringExtra(EXTRA_FILE_PATH));
		}
		
		if(getIntent().hasExtra(EXTRA_SHOW_HIDDEN_FILES)) {
			mShowHiddenFiles = getIntent().getBooleanExtra(EXTRA_SHOW_HIDDEN_FILES, false);
		}
		
		if(getIntent().hasExtra(EXTRA_ACCEPTED_FILE_EXTENSIONS)) {
			ArrayList<String> collection = getIntent().getStringArrayListExtra(EXTRA_ACCEPTED_FILE_EXTENSIONS);
			acceptedFileExtensions = collection.toArray(new String[collection.size()]);
		}

		// The dialog cannot be cancelled by the user. It is shown before an archive listing starts
		// and hidden by handler when the result arrives.
		mLoadingDialog = new ProgressDialog(this);
		mLoadingDialog.setMessage("Please wait...");
		mLoadingDialog.setCancelable(false);
		
		registerForContextMenu(getListView());
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		ListView listView = (ListView) v;

		File file = (File) listView.getItemAtPosition(position);
		
		// Entries inside an archive get no menu items, so favourites are only offered for real
		// files and folders.
		if (!(file instanceof ArchiveFile)) {
			if ((FavManager.getInstance().getByPath(
					file.getAbsolutePath()) != null)) {
				menu.add(0, R.id.action_note_unfav, 0, R.string.cancelfav);
			} else {
				menu.add(0, R.id.action_note_fav, 0, R.string.fav);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		ListView list = getListView();
		File file = (File) list.getItemAtPosition(info.position);
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.action_note_fav:
		case R.id.action_note_unfav:
			// No refresh is needed here, because this list shows no favourite state.
			CodeViewerApplication.doFav(file.getAbsolutePath(), this);
			break;
		}
		return true;
	}	

	@Override
	protected void onResume() {
		// Re-listing on every resume shows folder changes made while the screen was away.
		refreshFilesList();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// dismiss releases the dialog for good; hideLoading only hides it for reuse.
		mLoadingDialog.dismiss();
		super.onDestroy();
	}

	protected void refreshFilesList() {
		mFiles.clear();

		if(mDirectory instanceof ArchiveFile){
			// An inner folder of an archive, after Back or a resume, is listed from the archive again.
			this.refreshPackageInnerDirFilesList(((ArchiveFile)mDirectory).getArchive(), ((ArchiveFile)mDirectory).getOriginalFileName());
		}else if(ArchiveManager.isArchive(mDirectory.getAbsolutePath())){
			this.refreshPackageFilesList(mDirectory);
		}else{
			ExtensionFilenameFilter filter = new ExtensionFilenameFilter(acceptedFileExtensions);
		// listFiles returns null when the path is not a readable directory. An empty or unreadable
		// folder therefore shows no rows at all, not even the parent row, though Back still
		// climbs.
		File[] files = mDirectory.listFiles(filter);

		if (files != null && files.length > 0) {
			for (File f : files) {
				if (f.isHidden() && !mShowHiddenFiles) {
					// Don't add to the file the user can see
				} else {
					mFiles.add(new SourceFile(f));
				}
			}

			Collections.sort(mFiles, new FileComparator());

			// The parent row is inserted after sorting so that it stays first. At "/"
			// getParentFile is null, so no row is added.
			if (mDirectory.getParentFile() != null && mDirectory.getParentFile().getAbsolutePath().startsWith("/")) {
				Log.d(TAG, "add parent file:"+mDirectory.getParentFile().getAbsolutePath());
				mFiles.add(0, new SourceFile(mDirectory.getParentFile()));
			}
		}
		// Only this branch notifies here; the archive branches notify from handler when their
		// thread reports back.
		mAdapter.notifyDataSetChanged();
		}
	}
	
	private void refreshPackageFilesList(File newFile){
		showLoading();
		new GetArchiveFilesThread(handler, newFile.getAbsolutePath(), null).start();
	}
	private void refreshPackageInnerDirFilesList(String packFile, String innerDir){
		showLoading();
		new GetArchiveFilesThread(handler, packFile, innerDir).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean systemCalled = false;
		// Back climbs one level while a parent exists and reports the key as unhandled. Only at
		// the root does the default handling run. Inside an archive, an inner folder climbs within
		// it, and the parent of the archive file is the directory that holds it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mDirectory.getParentFile() != null)) {
			mDirectory = mDirectory.getParentFile();
			refreshFilesList();
		} else {
			systemCalled = super.onKeyDown(keyCode, event);
		}
		return systemCalled;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		File newFile = (File) l.getItemAtPosition(position);
		
		if(newFile.isFile()){
			// An archive file is entered like a folder: it becomes mDirectory, is recorded in the
			// file history, and is listed asynchronously.
			if(ArchiveManager.isArchive(newFile.getName())){
				mDirectory = newFile;
				CodeViewerApplication.updateFileHistory(newFile);
				refreshPackageFilesList(newFile);
			}else{
				// An entry inside an archive is swapped for the File that
				// ArchiveManager.getInnerFile returns before it is opened.
				if(newFile instanceof ArchiveFile){
					newFile = ArchiveManager.getInnerFile((ArchiveFile)newFile);
				}
				
				// Used when the chosen file has no parent path.
				String currentDir = DEFAULT_INITIAL_DIRECTORY;
				
				if(newFile.getParentFile()!=null){
					currentDir = newFile.getParentFile().getAbsolutePath();
				}
				
				PrefManager.getInstance().setLastVisitedDir(currentDir);
				
				CodeViewerApplication.openCodeViewer(this,newFile);
				finish();				
			}
		}else{//dir
			mDirectory = newFile;
			if(newFile instanceof ArchiveFile){
				// An original name of "/" is the parent row that handler adds inside a first-level
				// folder of an archive. Clicking it resets mDirectory to the archive file itself
				// and lists the archive's top level.
				if(((ArchiveFile)newFile).getOriginalFileName().equals("/")){
					mDirectory = new File(((ArchiveFile)newFile).getArchive());
					refreshPackageFilesList(mDirectory);					
				}else{
					// Any other folder inside the archive is listed from the archive. mDirectory
					// keeps the ArchiveFile so that refresh and Back can find it again.
					refreshPackageInnerDirFilesList(((ArchiveFile)newFile).getArchive(), ((ArchiveFile)newFile).getOriginalFileName());
				}
			}else{
				refreshFilesList();
			}
		}
			
	}

	/**
	 * Orders directories before files, then by name ignoring case. For example, a folder "src"
	 * with files "Readme" and "app.java" sorts as src, app.java, Readme.
	 */
	private class FileComparator implements Comparator<File> {
		public int compare(File f1, File f2) {
			// A same-instance shortcut. Two entries that are neither file nor directory fall
			// through to the name comparison.
			if (f1 == f2) {
				return 0;
			}

			if (f1.isDirectory() && f2.isFile()) {
				// Show directories above files
				return -1;
			}

			if (f1.isFile() && f2.isDirectory()) {
				// Show files below directories
				return 1;
			}

			// Sort by name, ignoring case
			return f1.getName().compareToIgnoreCase(f2.getName());
		}

	}
	
	/**
	 * Directories always pass. A file passes when no extensions are set, or when its name ends
	 * with one of them. The match is a case-sensitive suffix test, so ".java" accepts "Main.java"
	 * but not "Main.JAVA".
	 */
	private class ExtensionFilenameFilter implements FilenameFilter {
		private String[] mExtensions;

		public ExtensionFilenameFilter(String[] extensions) {
			super();
			mExtensions = extensions;
		}

		public boolean accept(File dir, String filename) {
			if (new File(dir, filename).isDirectory()) {
				// Accept all directory names
				return true;
			}
			
			if (mExtensions != null && mExtensions.length > 0) {
				for (int i = 0; i < mExtensions.length; i++) {
					if (filename.endsWith(mExtensions[i])) {
						// The filename ends with the extension
						return true;
					}

				}
				// The filename did not match any of the extensions
				return false;
			}
			// No extensions has been set. Accept all file extensions.
			return true;
		}
	}

	/**
	 * Treats the first list element, when it is the parent entry, as ".." in its label.
	 */
	private class FilePickerListAdapter extends ArrayAdapter<File> {

		/**
		 * The same list object as mFiles, so getView reads exactly what the activity filled.
		 */
		private List<File> mObjects;
		private File parentFile;

		public FilePickerListAdapter(Context context, List<File> objects) {
			super(context, R.layout.file_picker_list_item,android.R.id.text1, objects);
			mObjects = objects;
			updateParentFile();
		}
		
		
		
		@Override
		public void notifyDataSetChanged() {
			// parentFile is recomputed before the views refresh, so the ".." label follows the new
			// contents.
			updateParentFile();
			super.notifyDataSetChanged();
		}



		/**
		 * Row 0 is the parent row unless it lies in the listed folder, as at "/", which has none.
		 * An empty list leaves the earlier parentFile in place.
		 */
		private void updateParentFile() {
			// Example: while listing /sdcard/code, row 0 is /sdcard. Its parent "/" differs from
			// mDirectory, so /sdcard is labelled "..".
			if(mObjects.size()>0)
				parentFile = mDirectory.equals(mObjects.get(0).getParentFile()) ? null : mObjects.get(0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.file_picker_list_item, parent, false);
			}
			File file = mObjects.get(position);

			ImageView imageView = (ImageView) row.findViewById(R.id.file_picker_image);
			TextView textView = (TextView) row.findViewById(R.id.file_picker_text);
			
			textView.setSingleLine(true);
			
			// The match uses equals, so any row equal to parentFile gets the ".." label.
			if (parentFile!=null && file.equals(parentFile)) {
				textView.setText("..");
			} else {
				textView.setText(file.getName());
			}

			// Files get an icon from their extension, and anything else gets the folder icon.
			if (file.isFile()) {
				String fileExt = FileExtManager.getFileExtName(file);
				imageView.setImageResource(IconManager.getResource(fileExt));
			} else {
				imageView.setImageResource(R.drawable.folder);
			}
			return row;
		}

	}
	
	
	/**
	 * Created in onCreate. Both showLoading and hideLoading rely on that having run.
	 */
	private ProgressDialog mLoadingDialog;
	
	/**
	 * Runs on the main looper, so results from GetArchiveFilesThread can update the list and
	 * dialog. Only STATE_FINISH fills the list, but the dialog is hidden for any message.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			hideLoading();
			// The message data carries "state", "filename" (the archive path) and "innerDir".
			// msg.obj holds the entry names as strings.
			int state = msg.getData().getInt("state");
			switch (state) {
			case BaseThread.STATE_FINISH:
				String fileName = msg.getData().getString("filename");
				String innerDir = msg.getData().getString("innerDir");
				List<String> files = (List<String>) msg.obj;
				
				// A non-null innerDir means a folder inside the archive was listed. Its parent row
				// points one level up: "src/main/" gives getParent() "src", which becomes "src/".
				// "src/" gives null, which becomes "/" for the archive root.
				if(innerDir!=null){
					mFiles.clear();
					// An empty result leaves the list with no rows, not even a parent row.
					if (files != null && files.size() > 0) {
						for(String f:files){
							mFiles.add(new ArchiveFile(f,fileName));
						}

						Collections.sort(mFiles, new FileComparator());

						File innerFile = new File(innerDir);
						String innerFileName = innerFile.getParent();
						if(innerFileName==null){
							innerFileName="/";
						}else{
							innerFileName+="/";
						}
						mFiles.add(0, new ArchiveFile(innerFileName,fileName));
					}
					mAdapter.notifyDataSetChanged();
				}else{
					mFiles.clear();
					if (files != null && files.size() > 0) {
						for(String f:files){
							mFiles.add(new ArchiveFile(f,fileName));
						}

						Collections.sort(mFiles, new FileComparator());
						// At the archive's top level, the parent row is the plain folder that
						// holds the archive. Clicking it therefore leaves the archive through the
						// ordinary directory branch.
						mFiles.add(0, new File(fileName).getParentFile());
					}
					mAdapter.notifyDataSetChanged();
				}
				
				break;
			}
		}
	};

	public void showLoading() {
		mLoadingDialog.show();
	}

	public void hideLoading() {
		// hide keeps the dialog instance so it can be shown again for the next archive listing.
		mLoadingDialog.hide();
	}
}

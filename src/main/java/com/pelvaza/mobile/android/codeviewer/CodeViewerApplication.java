/*
 * Application class that keeps the application context in a static field and offers static helpers
 * for the activities. The three openCodeViewer variants each validate the file, record a history
 * entry, and then start CodeViewActivity with the matching extras. The other helpers toggle a
 * favorite, toggle full screen, share a note, or open the settings. getAppContext returns null
 * until onCreate has run, so the helpers that use it depend on the application having started.
 */
package com.pelvaza.mobile.android.codeviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelvaza.mobile.android.codeviewer.model.domain.FileHistory;
import com.pelvaza.mobile.android.codeviewer.model.domain.Note;
import com.pelvaza.mobile.android.codeviewer.model.manager.FavManager;
import com.pelvaza.mobile.android.codeviewer.model.manager.FileHistoryManager;
import com.pelvaza.mobile.android.codeviewer.utils.FileManager;
import com.pelvaza.mobile.android.codeviewer.utils.Utils;

import greendroid.app.GDApplication;

import java.io.File;
import java.util.Date;

/**
 * 
 * Application for CodeViewer.
 * 
 */
public class CodeViewerApplication extends GDApplication {

    /**
     * Set before super.onCreate so that the static helpers, which call getAppContext for toasts
     * and strings, can use it from then on.
     */
    private static Context context;

    @Override
    public Class<?> getHomeActivityClass() {
        return MainActivity.class;
    }

    @Override
    public Intent getMainApplicationIntent() {
        return new Intent(this, getHomeActivityClass());
    }

    @Override
    public void onCreate() {
        context = getApplicationContext();
        super.onCreate();
    }

    public static Context getAppContext() {
        return CodeViewerApplication.context;
    }

    /**
     * Share the comment.
     * 
     * @param activity
     * @param comment
     */
    public static void shareComment(Activity activity, Note comment) {
        // A null note is ignored, so callers may pass a lookup result without checking it.
        if (comment != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    getAppContext().getString(R.string.share_comment));
            intent.putExtra(
                    Intent.EXTRA_TEXT,
                    comment.getFile() + " (" + (comment.getLine() + 1) + " "
                            + (getAppContext().getText(R.string.line)) + ") "
                            + "\n"
                            + Utils.long2DateString(comment.getUpdateTime())
                            + "\n" + comment.getContent());
            activity.startActivity(Intent.createChooser(intent, getAppContext()
                    .getText(R.string.share)));
        }
    }

    /**
     * Toggle the full screen status of the activity.
     * 
     * @param activity
     */
    public static void toggleFullScreen(Activity activity) {
        // A set FLAG_FULLSCREEN bit gives a nonzero AND result. Each branch sets one of the two
        // opposite flags and clears the other, so the window never holds both at once.
        int flag = activity.getWindow().getAttributes().flags;
        if ((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0) {
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * Update or insert into browsed files history.
     * 
     * @param f
     */
    public static void updateFileHistory(File f) {
        // History is keyed by absolute path. A first visit inserts an entry with a count of 1 and
        // the current time.
        FileHistory history = FileHistoryManager.getInstance().getByPath(
                f.getAbsolutePath());
        if (history == null) {
            history = new FileHistory();
            history.setFile(f.getName());
            history.setPath(f.getAbsolutePath());
            history.setTimes(1);
            history.setLastTime(new Date().getTime());
            FileHistoryManager.getInstance().insert(history);
            // Removes one old entry per insert that passes MAX_HISTORY_COUNT, so the count never
            // exceeds the limit after an insert.
            if (FileHistoryManager.getInstance().getCount() > Constants.MAX_HISTORY_COUNT) {
                FileHistoryManager.getInstance().deleteMostEarly();
            }
        } else {
            // A repeat visit increments the visit count and refreshes the last-visit time.
            history.setTimes(history.getTimes() + 1);
            history.setLastTime(new Date().getTime());
            FileHistoryManager.getInstance().update(history);
        }
    }

    /**
     * Open code viewer for a file and update file history.
     * 
     * @param activity
     * @param f
     */
    public static void openCodeViewer(Activity activity, File f) {
        // An invalid file only shows a toast; no history is recorded and no activity starts.
        if (!FileManager.isValidFile(f)) {
            Toast.makeText(getAppContext(), R.string.open_file_fail,
                    Toast.LENGTH_SHORT).show();
        } else {
            updateFileHistory(f);
            Intent intent = new Intent(activity, CodeViewActivity.class);
            intent.putExtra(CodeViewActivity.EXTRA_FILE, f.getAbsolutePath());
            activity.startActivity(intent);
        }
    }

    /**
     * Open code viewer for a file with specified charset and update file
     * history.
     * 
     * @param activity
     * @param f
     * @param charset
     */
    public static void openCodeViewer(Activity activity, File f, String charset) {
        if (!FileManager.isValidFile(f)) {
            Toast.makeText(getAppContext(), R.string.open_file_fail,
                    Toast.LENGTH_SHORT).show();
        } else {
            updateFileHistory(f);
            Intent intent = new Intent(activity, CodeViewActivity.class);
            intent.putExtra(CodeViewActivity.EXTRA_FILE, f.getAbsolutePath());
            intent.putExtra(CodeViewActivity.EXTRA_CHARSET, charset);
            activity.startActivity(intent);
        }
    }

    /**
     * Passes the line as a string, which CodeViewActivity parses. The argument order (String
     * before File) separates this overload from the charset variant.
     */
    public static void openCodeViewer(Activity activity, String line, File f) {
        if (!FileManager.isValidFile(f)) {
            Toast.makeText(getAppContext(), R.string.open_file_fail,
                    Toast.LENGTH_SHORT).show();
        } else {
            updateFileHistory(f);
            Intent intent = new Intent(activity, CodeViewActivity.class);
            intent.putExtra(CodeViewActivity.EXTRA_FILE, f.getAbsolutePath());
            intent.putExtra(CodeViewActivity.EXTRA_LINE, line);
            activity.startActivity(intent);
        }
    }

    /**
     * Favorite a file or cancel favorite.
     * 
     * @param file
     * @param context
     * @return
     */
    public static boolean doFav(String file, Context context) {
        // Returns the new state: true when the file has just been added to favorites, false when
        // it has just been removed.
        if (FavManager.getInstance().getByPath(file) != null) {
            FavManager.getInstance().deleteFileFromFav(file);
            Toast.makeText(context, R.string.unfav, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            FavManager.getInstance().addFileToFav(file);
            Toast.makeText(context, R.string.addfav, Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    /**
     * Open setting activity.
     * 
     * @param activity
     */
    public static void openSetting(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
    }
}

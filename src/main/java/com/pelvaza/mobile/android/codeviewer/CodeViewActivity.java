/*
 * Displays a text file in a CodeWebView with per-line notes. onCreate takes the path, an optional
 * line and an optional charset from the intent, decodes the whole file, and passes the text, its
 * language and the line to a JavaScriptMake bridge that snippet.html reaches under the name
 * "jsMake". onResume rereads the line-wrap, theme and font-size preferences, stores them in fields
 * that public getters expose, and notifies the bridge only about the values that changed. The
 * options menu toggles the favorite, reopens the file in another charset, or hands it to another
 * app; the action bar toggles full screen, browses the file's folder, or lists notes.
 * showNoteWindow opens a popup to edit, share or delete one line's Note and, for HTML files, lists
 * the script and style files linked on that line.
 */
package com.pelvaza.mobile.android.codeviewer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.pelvaza.mobile.android.codeviewer.model.domain.Note;
import com.pelvaza.mobile.android.codeviewer.model.manager.FavManager;
import com.pelvaza.mobile.android.codeviewer.model.manager.NoteManager;
import com.pelvaza.mobile.android.codeviewer.model.manager.PrefManager;
import com.pelvaza.mobile.android.codeviewer.utils.CharsetManager;
import com.pelvaza.mobile.android.codeviewer.utils.FileExtManager;
import com.pelvaza.mobile.android.codeviewer.utils.FileManager;
import com.pelvaza.mobile.android.codeviewer.utils.HtmlUtils;
import com.pelvaza.mobile.android.codeviewer.utils.HttpUtils;
import com.pelvaza.mobile.android.codeviewer.utils.JavaScriptMake;
import com.pelvaza.mobile.android.codeviewer.utils.Utils;
import com.pelvaza.mobile.android.codeviewer.widget.view.CodeWebView;

import greendroid.widget.ActionBarItem;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * View the code in web view.
 * 
 */
public class CodeViewActivity extends BaseActivity {

    private static final String TAG = "CodeViewActivity";

    /**
     * Intent extra keys used by CodeViewerApplication.openCodeViewer. EXTRA_LINE carries the line
     * as a string that onCreate parses, and EXTRA_CHARSET, when present, replaces charset
     * detection.
     */
    public final static String EXTRA_FILE = "com.pelvaza.mobile.android.codeviewer.extra.FILE";
    public final static String EXTRA_LINE = "com.pelvaza.mobile.android.codeviewer.extra.LINE";
    public final static String EXTRA_CHARSET = "com.pelvaza.mobile.android.codeviewer.extra.CHARSET";

    private String file;
    private int line;
    private String lang;
    private String charset;

    /**
     * Whole file decoded with charset; it stays null when the read fails, and onCreate then
     * returns before the bridge is created.
     */
    private String code;
    private JavaScriptMake jsMake;

    /**
     * These defaults equal the preference defaults read in onResume, so the first onResume
     * notifies the bridge only when the stored settings differ from them.
     */
    private Boolean isLineWrapped = false;
    private String codeTheme = "darkblue";
    private String fontsize = "14";

    public Boolean getIsLineWrapped() {
        return isLineWrapped;
    }

    public String getCodeTheme() {
        return codeTheme;
    }

    public String getFontsize() {
        return fontsize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path is used without a check, so callers must always supply EXTRA_FILE.
        file = getIntent().getStringExtra(EXTRA_FILE);
        String lineStr = getIntent().getStringExtra(EXTRA_LINE);
        if (lineStr == null) {
            line = 0;
        }
        try {
            line = Integer.valueOf(lineStr);
        } catch (NumberFormatException e) {
            line = 0;
        }

        // The action bar items are added before any file checks, so they are present even when
        // onCreate returns early below.
        fullscreenActionItem = addActionBarItem(ActionBarItem.Type.Slideshow,
                R.id.action_bar_fullscreen);
        dirActionItem = addActionBarItem(ActionBarItem.Type.List, R.id.action_bar_enter_dir);
        notesItem = addActionBarItem(ActionBarItem.Type.List, R.id.action_bar_notes);

        fullscreenActionItem.setDrawable(R.drawable.fullscreen);
        dirActionItem.setDrawable(R.drawable.dir);
        notesItem.setDrawable(R.drawable.notes);

        File f = new File(file);

        // A missing path or a directory returns here before any content view is set and before
        // jsMake is created; onResume checks jsMake for null because of these early returns.
        if (f.exists() && !f.isDirectory()) {
            setTitle(f.getName());
        } else {
            return;
        }
        String charsetStr = getIntent().getStringExtra(EXTRA_CHARSET);
        if (charsetStr != null) {
            charset = charsetStr;
        } else {
            // Without an explicit charset, CharsetManager chooses one from the file itself.
            charset = CharsetManager.getCharSet(f);
        }

        Log.d(TAG, "charset:" + charset);
        try {
            code = FileUtils.readFileToString(f, charset);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        lang = FileExtManager.getLangName(f);
        Log.d(TAG, "file:" + file);
        Log.d(TAG, "ext:" + lang);

        // Empty content also stops here, so web_view is never inflated for an empty file.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        setActionBarContentView(R.layout.web_view);
        CodeWebView webView = (CodeWebView) findViewById(R.id.web_view);
        webView.setVerticalScrollBarEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(true);
        // JavaScript must be on for snippet.html to call the bridge. Zoom and the wide viewport
        // let the reader scale and pan long lines.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        jsMake = new JavaScriptMake(webView, this, file, code, lang, line);
        // The bridge is registered before loadUrl so that the page script can find "jsMake" as
        // soon as it runs.
        webView.addJavascriptInterface(jsMake, "jsMake");
        webView.loadUrl("file:///android_asset/www/snippet.html");
    }

    @Override
    protected void onResume() {
        // Notes are loaded again on every resume, the first one included; this is skipped when
        // onCreate returned before creating jsMake.
        if (jsMake != null) {
            jsMake.loadNotes();
        }
        MobclickAgent.onResume(this);
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Each setting is compared with its cached field, and the bridge is told only about a real
        // change. For example, if "darkblue" is both stored and cached, notifyThemeChanged is not
        // called.
        Boolean newIsLineWrapped = new Boolean(prefs.getBoolean(
                "line_wrapped_preference_key", false));
        String newCodeTheme = prefs.getString("theme_preference_key",
                "darkblue");
        String newFontsize = prefs.getString("fontsize_preference_key", "14");
        if (isLineWrapped.booleanValue() != newIsLineWrapped.booleanValue()) {
            isLineWrapped = newIsLineWrapped;
            if (jsMake != null) {
                jsMake.notifyLineWrappedChanged();
            }
        }
        if (!codeTheme.equals(newCodeTheme)) {
            codeTheme = newCodeTheme;
            if (jsMake != null) {
                jsMake.notifyThemeChanged();
            }
        }

        if (!fontsize.equals(newFontsize)) {
            fontsize = newFontsize;
            if (jsMake != null) {
                jsMake.notifyFontsizeChanged();
            }
        }
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the note popup is closed on pause; the charset popup stays open until onDestroy.
        if (notePopupWindow != null) {
            notePopupWindow.dismiss();
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (charsetPopupWindow != null) {
            charsetPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The favorite item's label reflects the state at menu creation; onOptionsItemSelected
        // then flips it using the value doFav returns.
        if(FavManager.getInstance().getByPath(file)!=null){
            menu.add(Menu.NONE, R.id.action_bar_fav, Menu.NONE, R.string.unfav)
            .setIcon(R.drawable.unfav); 
        }else{
            menu.add(Menu.NONE, R.id.action_bar_fav, Menu.NONE, R.string.fav)
            .setIcon(R.drawable.fav);
        }
        menu.add(Menu.NONE, R.id.action_bar_charset, Menu.NONE,
                R.string.charset).setIcon(R.drawable.charset);
        menu.add(Menu.NONE, R.id.action_bar_otherview, Menu.NONE,
                R.string.otherview).setIcon(R.drawable.otherview);
        menu.add(Menu.NONE, R.id.action_bar_setting, Menu.NONE,
                R.string.setting).setIcon(R.drawable.setting);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_bar_fav:
            // doFav returns true when the file has just become a favorite, so the item then offers
            // "unfav".
            if (CodeViewerApplication.doFav(file, this)) {
                item.setIcon(R.drawable.unfav);
                item.setTitle(R.string.unfav);
            } else {
                item.setIcon(R.drawable.fav);
                item.setTitle(R.string.fav);
            }
            break;
        case R.id.action_bar_charset:
            showCharsetWindow();
            break;
        case R.id.action_bar_otherview:
            Uri uri = Uri.parse("file://" + file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "text/html");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            break;
        case R.id.action_bar_setting:
            CodeViewerApplication.openSetting(this);
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    private ActionBarItem fullscreenActionItem;
    private ActionBarItem dirActionItem;
    private ActionBarItem notesItem;

    private PopupWindow notePopupWindow;
    /**
     * Both popups are rebuilt on each open and kept in fields only so the lifecycle methods and
     * button listeners can dismiss them.
     */
    private PopupWindow charsetPopupWindow;

    /**
     * Builds a fresh focusable popup on each call. It preselects the radio button that
     * CharsetManager maps to the current charset, falling back to default_charset when the layout
     * has no view with that id.
     */
    private void showCharsetWindow() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View charsetPopwindowView = mLayoutInflater.inflate(
                R.layout.charset_popwindow, null);
        charsetPopwindowView
                .setBackgroundResource(R.drawable.rounded_corners_view);
        charsetPopupWindow = new PopupWindow(charsetPopwindowView,
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        charsetPopupWindow.setFocusable(true);
        charsetPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.rounded_corners_pop));
        Button saveBtn = (Button) charsetPopwindowView.findViewById(R.id.save);
        Button cancelBtn = (Button) charsetPopwindowView
                .findViewById(R.id.cancel);
        final RadioGroup radiogroup = (RadioGroup) charsetPopwindowView
                .findViewById(R.id.charset_radiogroup);
        RadioButton charsetBtn = (RadioButton) charsetPopwindowView
                .findViewById(CharsetManager.getResource(charset));
        if(charsetBtn==null){
          charsetBtn = (RadioButton) charsetPopwindowView
                .findViewById(R.id.default_charset);  
        }
        charsetBtn.setChecked(true);
        saveBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String cs = CharsetManager.getCharset(radiogroup
                        .getCheckedRadioButtonId());
                // Choosing the default reopens the file without EXTRA_CHARSET, so the new activity
                // detects the charset again. Any other choice reopens only when it differs from
                // the current charset; otherwise the popup just closes. Each reopen starts a new
                // CodeViewActivity on top of this one.
                if (cs.equals(Constants.DEFAULT_CHARSET)) {
                    CodeViewerApplication.openCodeViewer(CodeViewActivity.this,
                            new File(file));
                } else {
                    if (cs != null && !cs.equals(charset)) {
                        CodeViewerApplication.openCodeViewer(
                                CodeViewActivity.this, new File(file), cs);
                    }
                }
                charsetPopupWindow.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                charsetPopupWindow.dismiss();
            }
        });
        // The window's own view anchors it, since an empty file has no web_view.
        charsetPopupWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        // Returns true for the three ids handled here and leaves every other item to the
        // superclass.
        switch (item.getItemId()) {
        case R.id.action_bar_fullscreen:
            CodeViewerApplication.toggleFullScreen(this);
            break;
        case R.id.action_bar_enter_dir:
            Intent intent = new Intent(this, FilePickerActivity.class);
            // FilePickerActivity receives the parent folder under "file_path", while NotesActivity
            // receives the full path under "file".
            intent.putExtra("file_path", new File(file).getParent());
            startActivity(intent);
            break;
        case R.id.action_bar_notes:
            Intent commentsIntent = new Intent(this, NotesActivity.class);
            commentsIntent.putExtra("file", file);
            startActivity(commentsIntent);
            break;
        default:
            return super.onHandleActionBarItemClick(item, position);
        }

        return true;
    }

    public void showNoteWindow(final String line) {
        int iLine = 0;
        try {
            iLine = Integer.valueOf(line);
        } catch (NumberFormatException e) {
        }
        final Note comment = NoteManager.getInstance().getByFileAndLine(file, iLine);
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View notePopwindowView = mLayoutInflater.inflate(
                R.layout.comment_popwindow, null);
        notePopwindowView
                .setBackgroundResource(R.drawable.rounded_corners_view);
        TextView info = (TextView) notePopwindowView.findViewById(R.id.info);
        info.setText(getText(R.string.comments) + " - " + (iLine + 1) + " "
                + getText(R.string.line));
        final EditText content = (EditText) notePopwindowView
                .findViewById(R.id.content);
        // Preloads the saved note's text, or an empty box when the line has no note.
        content.setText(comment == null ? "" : comment.getContent());
        content.setFocusable(true);
        notePopupWindow = new PopupWindow(notePopwindowView,
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        notePopupWindow.setFocusable(true);
        notePopupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.rounded_corners_pop));
        Button saveBtn = (Button) notePopwindowView.findViewById(R.id.save);
        Button cancelBtn = (Button) notePopwindowView.findViewById(R.id.cancel);
        saveBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Whitespace-only text is ignored and the popup stays open; otherwise the
                // untrimmed text is stored through saveNote, and the bridge is updated before the
                // popup closes.
                if (content.getText().toString().trim().length() >= 1) {
                    Note note = saveNote(content.getText().toString(), line, file);
                    jsMake.updateNote(note);
                    Toast.makeText(CodeViewActivity.this,
                            R.string.addcomment, Toast.LENGTH_SHORT).show();
                    notePopupWindow.dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                notePopupWindow.dismiss();
            }
        });
        ImageView shareImg = (ImageView) notePopwindowView
                .findViewById(R.id.note_share);
        ImageView deleteImg = (ImageView) notePopwindowView
                .findViewById(R.id.note_delete);

        shareImg.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // shareComment does nothing for a null note, so sharing has no effect on a line
                // without a saved note.
                CodeViewerApplication.shareComment(CodeViewActivity.this,
                        comment);
            }

        });

        deleteImg.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Deleting needs an existing note and a confirmation dialog that cannot be
                // cancelled by back or outside taps. On OK the note is removed from NoteManager
                // and from the page, and the popup closes.
                if (comment != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            CodeViewActivity.this);
                    builder.setMessage(R.string.confirm_delete_comment)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            NoteManager.getInstance().delete(
                                                    comment);
                                            jsMake.deleteNote(comment);
                                            Toast.makeText(
                                                    CodeViewActivity.this,
                                                    R.string.deletecomment,
                                                    Toast.LENGTH_SHORT).show();
                                            notePopupWindow.dismiss();
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }

        });

        // Reads only this line's text to look for linked files. The inline-file list is shown only
        // for paths ending in .html or .htm.
        String lineContent = FileManager.getFileContentByLine(file,
                iLine, charset);
        final ListView inlineFileList = (ListView) notePopwindowView
                .findViewById(R.id.inline_files);
        TextView inlinefilesInfo = (TextView) notePopwindowView
                .findViewById(R.id.inlinefiles_info);
        if (!(file.endsWith(".html") || file.endsWith(".htm"))) {
            inlinefilesInfo.setVisibility(View.GONE);
            inlineFileList.setVisibility(View.GONE);
        } else {
            final File parentDir = new File(file).getParentFile();
            List<String> files = HtmlUtils.getJsCssLinkFile(lineContent);
            // When the line links no files, the header and the list are hidden, just as for
            // non-HTML files.
            if (files.size() > 0) {
                InlineFileListAdapter inlineFileListItemAdapter = new InlineFileListAdapter(
                        this, files);
                inlineFileList.setAdapter(inlineFileListItemAdapter);
                inlineFileList.setOnItemClickListener(new OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v,
                            int position, long id) {
                        String innerFileName = (String) parent
                                .getItemAtPosition(position);
                        // Each entry is first tried as a local path and opened directly if it
                        // exists. Otherwise it must be a valid URL, and it is fetched through
                        // HttpUtils with the user agent chosen in PrefManager; the result goes to
                        // handler.
                        File innerFile = new File(innerFileName);
                        if (innerFile.exists()) {
                            CodeViewerApplication.openCodeViewer(
                                    CodeViewActivity.this, innerFile);
                        } else {
                            if (!HttpUtils.isValidUrl(innerFileName)) {
                                Toast.makeText(
                                        CodeViewActivity.this,
                                        getText(R.string.invalid_url)
                                                + innerFileName,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(
                                        CodeViewActivity.this,
                                        getText(R.string.begin_retrieve_url1)
                                                + innerFileName
                                                + getText(R.string.begin_retrieve_url2),
                                        Toast.LENGTH_SHORT).show();
                                final String ua = Utils
                                        .getUserAgentValue(PrefManager
                                                .getInstance()
                                                .getUserAgentOption());
                                // The click already runs on the UI thread, where runOnUiThread
                                // runs the Runnable at once, so the loading indicator appears
                                // before the fetch starts.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        showLoading();
                                    }
                                });
                                String dirName = null;
                                // Only for script or style URLs is the HTML file's folder passed
                                // as dirName; other URLs get null.
                                if (HtmlUtils.isCssJsFile(innerFileName)) {
                                    dirName = parentDir.getAbsolutePath() + "/";
                                }
                                HttpUtils.getUrlContent(handler, innerFileName,
                                        CodeViewActivity.this, true, dirName,
                                        ua, false);
                            }
                        }
                    }
                });
            } else {
                inlinefilesInfo.setVisibility(View.GONE);
                inlineFileList.setVisibility(View.GONE);
            }
        }
        // Unlike the charset popup, this one is anchored to web_view.
        notePopupWindow.showAtLocation((View) findViewById(R.id.web_view),
                Gravity.CENTER, 0, 0);
    }

    /**
     * Parses the line again and looks up the note by file and line; the caller must pass a numeric
     * line. A new note gets equal add and update times and is inserted, while an existing one
     * keeps its add time and gets new content and a new update time.
     */
    private Note saveNote(String content, String line, String file) {
        Date now = new Date();
        Note comment = NoteManager.getInstance().getByFileAndLine(file,
                Integer.valueOf(line));
        if (comment == null) {
            comment = new Note();
            comment.setLine(Integer.valueOf(line));
            comment.setFile(file);
            comment.setContent(content);
            comment.setAddTime(now.getTime());
            comment.setUpdateTime(now.getTime());
            NoteManager.getInstance().insert(comment);
        } else {
            comment.setContent(content);
            comment.setUpdateTime(now.getTime());
            NoteManager.getInstance().update(comment);
        }
        return comment;
    }

    /**
     * Shows each linked entry as underlined text: the bare file name when it exists locally,
     * otherwise the full string as given. Rows are reused through convertView.
     */
    private class InlineFileListAdapter extends ArrayAdapter<String> {

        private List<String> jscssFiles;

        public InlineFileListAdapter(Context context, List<String> files) {
            super(context, R.layout.inlinefile_list_item, files);
            jscssFiles = files;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.inlinefile_list_item, parent,
                        false);
            }

            String fileName = jscssFiles.get(position);
            TextView textView = (TextView) row
                    .findViewById(R.id.inlinefile_filename);
            // Multi-line text lets long URLs wrap instead of being cut off.
            textView.setSingleLine(false);
            String name;
            File file = new File(fileName);
            if (file.exists()) {
                name = file.getName();
            } else {
                name = fileName;
            }
            SpannableString content = new SpannableString(name);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            textView.setText(content);
            return row;
        }
    }
}

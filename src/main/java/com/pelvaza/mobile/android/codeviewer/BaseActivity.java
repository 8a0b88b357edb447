package com.pelvaza.mobile.android.codeviewer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.pelvaza.mobile.android.codeviewer.utils.BaseThread;
import com.pelvaza.mobile.android.codeviewer.utils.FileManager;

import greendroid.app.GDActivity;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public class BaseActivity extends GDActivity {
	protected static BaseActivity instance;
	/**
	 * Bound to the main looper, so results posted from any thread are handled on the UI thread.
	 * A result that arrives after instance has been destroyed, with no other created or resumed
	 * since, is dropped.
	 */
	protected static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (instance == null) {
                return;
            }
            // The loading indicator is hidden for every message, whatever its state value.
            instance.hideLoading();
            int state = msg.getData().getInt("state");
            switch (state) {
                case BaseThread.STATE_FINISH:
                    String fileName = msg.getData().getString("filename");
                    boolean open = msg.getData().getBoolean("open");
                    boolean success = msg.getData().getBoolean("success");
                    Context context = CodeViewerApplication.getAppContext();
                    if (open) {
                        if (success) {    
                            if (fileName != null) {
                                try {
                                    URI uri = new URI("file:///" + FileManager.makeValidFileName(fileName));
                                    CodeViewerApplication.openCodeViewer(instance, new File(uri));
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(context, context.getText(R.string.retrieve_url_failed), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, context.getText(R.string.retrieve_url_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// The activity the user is on, the one last created or resumed, receives all handler results.
		instance = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
	}

	@Override
	protected void onDestroy() {
		// The static field must not keep a destroyed activity alive.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public void showLoading() {
    	findViewById(R.id.fullscreen_loading_indicator).setVisibility(View.VISIBLE);
    }
    
    public void hideLoading() {
        findViewById(R.id.fullscreen_loading_indicator).setVisibility(View.GONE);
    }
}

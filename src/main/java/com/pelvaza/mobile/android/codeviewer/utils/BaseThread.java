/*
 * A worker thread that reports to a Handler when its work is done. Subclasses fill msgObj and
 * bundle, then call super.run(), which sends one message with msgObj as obj and "state" set to
 * STATE_FINISH.
 */
package com.pelvaza.mobile.android.codeviewer.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class BaseThread extends Thread {
	public final static int PROGRESS_DIALOG = 1;

	public final static int STATE_ERROR = -1;
	public final static int STATE_FINISH = 1;
	
	protected Handler handler;
	protected Bundle bundle = new Bundle();
	protected Object msgObj;
	
	public BaseThread(Handler handler){
		this.handler = handler;
	}
	
	public void run(){
		// With no handler the thread finishes silently and nothing is reported.
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.obj = msgObj;
			bundle.putInt("state", STATE_FINISH);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
		super.run();
	}
}

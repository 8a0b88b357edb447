/*
 * Lists an archive's contents off the UI thread and posts the result through BaseThread. With a
 * null innerDir it lists the whole archive, otherwise only that inner directory; the list is sent
 * as the message object, with filename and innerDir in its data.
 */
package com.pelvaza.mobile.android.codeviewer.utils;

import android.os.Handler;

import java.util.List;

public class GetArchiveFilesThread extends BaseThread{
	private String fileName;
	private String innerDir;
	
	public GetArchiveFilesThread(Handler handler, String fileName, String innerDir) {
		super(handler);
		this.fileName = fileName;
		this.innerDir = innerDir;
	}
	
	@Override
	public void run(){
		List<String> files;
		if(innerDir != null){
			files = ArchiveManager.getInnerDirFiles(fileName, innerDir);
		} else{
			files = ArchiveManager.getFiles(fileName);
		}
		
		if (handler != null) {
			msgObj = files;
			bundle.putString("filename", fileName);
			bundle.putString("innerDir", innerDir);
		}
		
		super.run();
	}
}

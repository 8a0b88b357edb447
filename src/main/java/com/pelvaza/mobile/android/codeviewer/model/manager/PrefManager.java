/*
 * Reads and writes two settings, the last visited directory and a user-agent option index, in the
 * private user_data shared-preferences file. Each call fetches the preferences afresh through the
 * application context, and writes use commit, which saves synchronously.
 */
package com.pelvaza.mobile.android.codeviewer.model.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvaza.mobile.android.codeviewer.CodeViewerApplication;
import com.pelvaza.mobile.android.codeviewer.R;

public class PrefManager{
	private static PrefManager instance = null;
	
	/**
	 * Returned by getLastVisitedDir until a directory has been saved.
	 */
	private String INIT_DIR = "/sdcard/";
	private String USER_DATA = "user_data";
	private String LAST_VISITED_DIR = "last_visited_dir";
	private String USER_AGENT = "user_agent";
	
	private PrefManager(){
		
	}
	
	public static PrefManager getInstance(){
		if (instance == null){
			instance = new PrefManager();
		}
		return instance;
	}
	
	public String getLastVisitedDir(){
		SharedPreferences sharedata = CodeViewerApplication.getAppContext().getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);
		return sharedata.getString(LAST_VISITED_DIR, INIT_DIR);
	}
	
	public void setLastVisitedDir(String dir){
		SharedPreferences.Editor sharedata = CodeViewerApplication.getAppContext().getSharedPreferences(USER_DATA, Context.MODE_PRIVATE).edit();
		sharedata.putString(LAST_VISITED_DIR,dir).commit();
	}
	
	/**
	 * Stores the index unchecked; reading it back with getUserAgentOption turns e.g. 5, against 3
	 * values, into 0.
	 */
	public void setUserAgentOption(int ua){
		SharedPreferences pref = CodeViewerApplication.getAppContext().getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);
		pref.edit().putInt(USER_AGENT, ua).commit();
	}
	
	public int getUserAgentOption(){
		SharedPreferences pref = CodeViewerApplication.getAppContext().getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);
		// Returns 0 when no option has been saved, or when the saved one is not in pref_user_agent_values.
		int ua = pref.getInt(USER_AGENT,0);
		return ua >= 0 && ua < CodeViewerApplication.getAppContext().getResources()
				.getStringArray(R.array.pref_user_agent_values).length ? ua : 0;
	}
}

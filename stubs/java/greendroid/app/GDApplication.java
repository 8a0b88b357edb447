/*
 * Stand-in for GreenDroid's GDApplication (the GreenDroid library is not served by any
 * registry): the application base class that names the home activity.
 */
package greendroid.app;

import android.app.Application;
import android.content.Intent;

public class GDApplication extends Application {

	/**
	 * The activity the action bar's home button leads back to; null for none.
	 */
	public Class<?> getHomeActivityClass() {
		return null;
	}

	/**
	 * The intent a Dashboard action bar's home button starts; null for none.
	 */
	public Intent getMainApplicationIntent() {
		return null;
	}
}

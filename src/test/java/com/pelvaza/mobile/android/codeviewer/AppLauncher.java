package com.pelvaza.mobile.android.codeviewer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, as the launcher would: the launcher activity from the package
 * manager (with a file:// VIEW intent when -Dfile=PATH is given), then each activity it starts,
 * printing what each screen shows. Run: mvn -B -ntp -q test -Dtest=AppLauncher [-Dfile=PATH]
 */
public class AppLauncher extends AppTestSupport {

	@Test
	public void launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		String path = System.getProperty("file");
		if (path != null && path.length() > 0) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.fromFile(new File(path).getAbsoluteFile()));
		}
		while (intent != null) {
			Activity activity = start(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent);
			System.out.println("== " + activity.getClass().getSimpleName() + ": " + title(activity));
			ListView list = (ListView) activity.findViewById(android.R.id.list);
			if (list != null && list.getAdapter() != null) {
				for (String row : rows(list)) {
					System.out.println("  " + row);
				}
			}
			intent = nextStarted();
		}
	}
}

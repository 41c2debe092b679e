/*
 * Declares the player Kroll module; its only code logs a debug message when the application is
 * created.
 */
package m9.player;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

@Kroll.module
public class M9playerModule extends KrollModule {

	private static final String TAG = "M9playerModule";

	public static void onAppCreate(TiApplication app) {
		Log.d(TAG, "inside onAppCreate");
	}
}

/*
 * Titanium module with no methods or constants; its only behavior is logging a debug line from
 * onAppCreate when the application is created.
 */
package m9.torvito;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

@Kroll.module
public class M9appziloModule extends KrollModule {

	// Standard Debugging variables
	private static final String TAG = "M9appziloModule";

	public static void onAppCreate(TiApplication app) {
		Log.d(TAG, "inside onAppCreate");
	}

}

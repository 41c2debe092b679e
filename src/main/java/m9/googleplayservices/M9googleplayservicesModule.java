/*
 * Titanium module whose only behavior is, when the app is created, logging a debug line and
 * calling initialize on the imported Google Play services R class.
 */
package m9.googleplayservices;

import com.google.android.gms.R;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

@Kroll.module
public class M9googleplayservicesModule extends KrollModule {

	// Standard Debugging variables
	private static final String TAG = "M9googleplayservicesModule";

	public static void onAppCreate(TiApplication app) {
		Log.d(TAG, "inside onAppCreate");
	    R.initialize();

	}

}

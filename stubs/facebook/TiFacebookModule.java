// Stand-in for the Titanium Facebook module (a sign-in module of the host's maker, not rebuilt):
// only its application-start hook, which logs.
package facebook;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

public class TiFacebookModule extends KrollModule {

	public static void onAppCreate(TiApplication app) {
		Log.d("TiFacebookModule", "inside onAppCreate");
	}
}

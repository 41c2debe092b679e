// Stand-in for the Titanium SDK's TiUIHelper: finds an image url's drawable among the app's
// resources by its file name.
package org.appcelerator.titanium.util;

import android.content.Context;

import org.appcelerator.titanium.TiApplication;

public class TiUIHelper {

	public static int getResourceId(String url) {
		if (url == null) return 0;
		String name = url.substring(url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot > 0) name = name.substring(0, dot);
		Context app = TiApplication.getInstance();
		return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
	}
}

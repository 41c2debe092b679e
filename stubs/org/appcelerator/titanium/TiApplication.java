// Stand-in for the Titanium SDK's TiApplication, the host application: it knows its instance, the
// app info and stylesheet the app class sets, the current activity and the root activity.
package org.appcelerator.titanium;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Log;

public abstract class TiApplication extends Application {

	private static final String TAG = "TiApplication";
	private static TiApplication instance;

	protected ITiAppInfo appInfo;
	protected TiStylesheet stylesheet;
	private Activity currentActivity;
	private TiRootActivity rootActivity;

	public TiApplication() {
		instance = this;
	}

	public static TiApplication getInstance() {
		return instance;
	}

	public static boolean isUIThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	protected void postAppInfo() {
		Log.i(TAG, "app info: " + appInfo.getId() + " " + appInfo.getName() + " " + appInfo.getVersion());
	}

	protected void postOnCreate() {
		Log.i(TAG, "application created, stylesheet " + stylesheet);
	}

	public ITiAppInfo getAppInfo() {
		return appInfo;
	}

	public TiStylesheet getStylesheet() {
		return stylesheet;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public TiRootActivity getRootActivity() {
		return rootActivity;
	}

	void setRootActivity(TiRootActivity activity) {
		rootActivity = activity;
	}

	public abstract void verifyCustomModules(TiRootActivity rootActivity);
}

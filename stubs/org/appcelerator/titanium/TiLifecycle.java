// Stand-in for the Titanium SDK's TiLifecycle: activity lifecycle callbacks for proxies.
package org.appcelerator.titanium;

import android.app.Activity;

public class TiLifecycle {
	public interface OnLifecycleEvent {
		void onStart(Activity activity);
		void onResume(Activity activity);
		void onPause(Activity activity);
		void onStop(Activity activity);
		void onDestroy(Activity activity);
	}
}

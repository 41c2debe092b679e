// Stand-in for Titanium's Ti.Android PendingIntent proxy: wraps the PendingIntent it is made with.
package ti.modules.titanium.android;

import android.app.PendingIntent;

import org.appcelerator.kroll.KrollProxy;

public class PendingIntentProxy extends KrollProxy {

	private final PendingIntent pendingIntent;

	public PendingIntentProxy(PendingIntent pendingIntent) {
		this.pendingIntent = pendingIntent;
	}

	public PendingIntent getPendingIntent() {
		return pendingIntent;
	}
}

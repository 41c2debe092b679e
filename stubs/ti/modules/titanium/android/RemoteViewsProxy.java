// Stand-in for Titanium's Ti.Android RemoteViews proxy: wraps the RemoteViews it is made with.
package ti.modules.titanium.android;

import android.widget.RemoteViews;

import org.appcelerator.kroll.KrollProxy;

public class RemoteViewsProxy extends KrollProxy {

	private final RemoteViews remoteViews;

	public RemoteViewsProxy(RemoteViews remoteViews) {
		this.remoteViews = remoteViews;
	}

	public RemoteViews getRemoteViews() {
		return remoteViews;
	}
}

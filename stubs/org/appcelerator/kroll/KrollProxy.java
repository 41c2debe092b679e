// Stand-in for the Titanium SDK's KrollProxy: the native side of an object the app's JavaScript
// creates. The host (a run, as the script would) hands the current activity to initActivity, the
// creation dict to handleCreationDict, and adds event listeners that fireEvent reaches.
package org.appcelerator.kroll;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.appcelerator.titanium.TiApplication;

public class KrollProxy implements Handler.Callback {

	protected KrollDict properties = new KrollDict();
	private final Map<String, List<KrollFunction>> listeners = new HashMap<String, List<KrollFunction>>();
	private final KrollObject krollObject = new KrollObject();
	private Activity activity;
	private Handler mainHandler;

	public KrollProxy() {
	}

	protected void initActivity(Activity activity) {
		this.activity = activity;
	}

	/** The host hands the proxy the activity it is created in. */
	public void setActivity(Activity activity) {
		initActivity(activity);
	}

	public void handleCreationDict(KrollDict dict) {
		if (dict != null) properties.putAll(dict);
	}

	public Activity getActivity() {
		if (activity != null) return activity;
		TiApplication app = TiApplication.getInstance();
		return app == null ? null : app.getCurrentActivity();
	}

	public KrollObject getKrollObject() {
		return krollObject;
	}

	public void addEventListener(String event, KrollFunction listener) {
		synchronized (listeners) {
			if (!listeners.containsKey(event)) listeners.put(event, new ArrayList<KrollFunction>());
			listeners.get(event).add(listener);
		}
	}

	public boolean hasListeners(String event) {
		synchronized (listeners) {
			return listeners.containsKey(event) && !listeners.get(event).isEmpty();
		}
	}

	/** Calls each listener of the event with the data, its "type" and "source" added. */
	public boolean fireEvent(String event, Object data) {
		List<KrollFunction> targets;
		synchronized (listeners) {
			if (!hasListeners(event)) return false;
			targets = new ArrayList<KrollFunction>(listeners.get(event));
		}
		KrollDict dict = data instanceof Map ? new KrollDict((Map<String, Object>) data) : new KrollDict();
		dict.put("type", event);
		dict.put("source", this);
		// Listeners run at once on the caller's thread; Titanium hands the event to its JavaScript
		// thread.
		for (KrollFunction listener : targets) {
			listener.call(krollObject, new Object[] { dict });
		}
		return true;
	}

	/** Paths with a scheme stay as they are; others are taken from the app's Resources folder. */
	public String resolveUrl(String scheme, String path) {
		if (path == null || path.contains(":")) return path;
		return "file:///android_asset/Resources/" + (path.startsWith("/") ? path.substring(1) : path);
	}

	public Handler getMainHandler() {
		if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper(), this);
		return mainHandler;
	}

	/**
	 * Handles no message, unlike Titanium's proxy, which handles its own event and property
	 * messages.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	public void release() {
		synchronized (listeners) {
			listeners.clear();
		}
	}
}

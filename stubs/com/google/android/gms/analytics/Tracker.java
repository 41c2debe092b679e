// Stand-in for Google Analytics' Tracker (the analytics service can't be had): each hit sent gets
// the tracking id and the current screen name, then goes to GoogleAnalytics.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final GoogleAnalytics analytics;
	private final String trackingId;
	private String screenName;
	private boolean autoActivityTracking;

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * Only stored; no screen views are sent for activities.
	 */
	public void enableAutoActivityTracking(boolean enabled) {
		autoActivityTracking = enabled;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("tid", trackingId);
		if (screenName != null) hit.put("cd", screenName);
		analytics.dispatch(hit);
	}
}

// Stand-in for Google Analytics' GoogleAnalytics (the analytics service can't be had). It makes
// trackers and keeps the hits they send, in order, where a run can read them with getSentHits();
// on a dry run nothing is kept, as the service would receive nothing.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private boolean dryRun;
	private int localDispatchPeriod = 1800;
	private final Logger logger = new Logger() {
		private int level = LogLevel.WARNING;

		public void setLogLevel(int level) {
			this.level = level;
		}
	};

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}

	/**
	 * Does nothing here; Google Analytics would report each activity start as a screen view.
	 */
	public void enableAutoActivityReports(Application application) {
	}

	public void setDryRun(boolean dryRun) {
		this.dryRun = dryRun;
	}

	public void setLocalDispatchPeriod(int seconds) {
		localDispatchPeriod = seconds;
	}

	void dispatch(Map<String, String> hit) {
		if (!dryRun) sentHits.add(hit);
	}

	public List<Map<String, String>> getSentHits() {
		return sentHits;
	}
}

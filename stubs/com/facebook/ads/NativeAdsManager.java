// Stand-in for Facebook Audience Network's NativeAdsManager (the ad network can't be had). A
// placement id has the network's "<app id>_<placement>" digit form; such a placement fills the
// requested number of ads (at most 10), any other fails with an error.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

	public interface Listener {
		void onAdsLoaded();

		void onAdError(AdError error);
	}

	private final String placementId;
	private final int numAdsRequested;
	private Listener listener;
	private int uniqueNativeAdCount;

	public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
		this.placementId = placementId;
		this.numAdsRequested = numAdsRequested;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public int getUniqueNativeAdCount() {
		return uniqueNativeAdCount;
	}

	public void loadAds() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) return;
				// Fill depends only on the id's form here; the network decides fill itself.
				if (!placementId.matches("\\d+_\\d+")) {
					listener.onAdError(new AdError(1001, "Invalid placement id: " + placementId));
				} else if (numAdsRequested <= 0) {
					listener.onAdError(new AdError(1001, "No fill"));
				} else {
					uniqueNativeAdCount = Math.min(numAdsRequested, 10);
					listener.onAdsLoaded();
				}
			}
		});
	}
}

// Stand-in for the MoPub SDK's interstitial (the MoPub ad network can't be had): loads its ad unit
// from MoPubAdUnits with the adapter of the unit's format; show() tells the listener it is shown.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	public class MoPubInterstitialView {
		public CustomEventInterstitial getCustomEventInterstitial() {
			return customEvent;
		}
	}

	private final String adUnitId;
	private final MoPubInterstitialView view = new MoPubInterstitialView();
	private InterstitialAdListener listener;
	private CustomEventInterstitial customEvent;
	private boolean destroyed;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setTesting(boolean testing) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public MoPubInterstitialView getMoPubInterstitialView() {
		return view;
	}

	public void load() {
		MoPubAdUnits.load(adUnitId, new MoPubAdUnits.Answer() {
			public void loaded(String format) {
				if (destroyed) return;
				if (format.equals("vast")) customEvent = new VastVideoInterstitial();
				else if (format.equals("vungle")) customEvent = new VungleInterstitial();
				else if (format.equals("html")) customEvent = new HtmlInterstitial();
				else {
					failed(MoPubErrorCode.NO_FILL);
					return;
				}
				if (listener != null) listener.onInterstitialLoaded(MoPubInterstitial.this);
			}

			public void failed(MoPubErrorCode errorCode) {
				if (!destroyed && listener != null) listener.onInterstitialFailed(MoPubInterstitial.this, errorCode);
			}
		});
	}

	public boolean isReady() {
		return customEvent != null && !destroyed;
	}

	/**
	 * Only reports the ad as shown: nothing appears, and no click or dismiss follows, unlike
	 * MoPub, which opens the ad.
	 */
	public boolean show() {
		if (!isReady()) return false;
		if (listener != null) listener.onInterstitialShown(this);
		return true;
	}

	public void destroy() {
		destroyed = true;
		customEvent = null;
	}
}

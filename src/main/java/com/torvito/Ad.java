package com.torvito;

/**
 * An ad of the SDK: banner, interstitial or pop-up.
 */
public interface Ad {
	boolean isReady();

	void loadAd();

	void setAdListener(AdListener listener);

	void stopLoading();

	void show();

	void setTesting(boolean enable);
}

package com.torvito;

/**
 * What an AdWebView reports: the close link, a tap on the ad, the page loaded.
 */
interface AdsHandleInterface {
	boolean onClose();

	boolean onClick();

	void onLoad();
}

// Stand-in for Facebook Audience Network's native ad look (the ad network can't be had).
package com.facebook.ads;

public class NativeAdViewAttributes {

	int backgroundColor, buttonColor, buttonBorderColor, buttonTextColor;

	public NativeAdViewAttributes setBackgroundColor(int color) {
		backgroundColor = color;
		return this;
	}

	public NativeAdViewAttributes setButtonColor(int color) {
		buttonColor = color;
		return this;
	}

	public NativeAdViewAttributes setButtonBorderColor(int color) {
		buttonBorderColor = color;
		return this;
	}

	public NativeAdViewAttributes setButtonTextColor(int color) {
		buttonTextColor = color;
		return this;
	}
}

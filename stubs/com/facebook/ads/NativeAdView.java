// Stand-in for Facebook Audience Network's native ad view types (the ad network can't be had).
package com.facebook.ads;

public class NativeAdView {

	public enum Type {
		HEIGHT_100(100), HEIGHT_120(120), HEIGHT_300(300), HEIGHT_400(400);

		private final int height;

		Type(int height) {
			this.height = height;
		}

		public int getHeight() {
			return height;
		}
	}
}

// Stand-in for Vungle's publisher SDK (the video ad network can't be had): it keeps whether the
// app told it that its activity is paused.
package com.vungle.publisher;

public class VunglePub {

	private static final VunglePub instance = new VunglePub();
	private boolean paused;

	public static VunglePub getInstance() {
		return instance;
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}

	public boolean isPaused() {
		return paused;
	}
}

/*
 * Runs a floating ad bubble as a system overlay window that the user can drag, tap and expand over
 * other apps. The first onStartCommand builds a PopUpAdView, places it at an edge point measured
 * from the bottom-right corner and loads its ad. Later calls either spring the bubble back to an
 * edge and show it, or hide it. Drags and taps come through onDragEvent, expanding adds a second
 * full-screen window animated up from the bottom, and onDestroy removes the windows and clears the
 * static WindowManager that marks whether the overlay exists.
 */
package com.torvito;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

public class PopUpAdService extends Service {
	public static final String EVENT_NAME = "State";
	public static final int EVENT_DESTROY = 0;
	public static final int EVENT_START = 1;
	public static final int EVENT_PAUSE = 2;
	public static final int EVENT_RESUME = 3;

	private static final String TAG = "[TorviTo]PopUpAdService";
	public static final String ORIENTATION_CHANGE = "SHOW";
	public static final String TEST = "TEST";
	/**
	 * Read only when the popup is first created, so a later change does not affect a popup already
	 * on screen.
	 */
	public static String spaceId = "1";

	// gesture recognize
	private int mThreshold = 10;

	private WindowManager.LayoutParams mExtendedParams;

	// layout & windows manager
	private WindowManager.LayoutParams mParams;
	private PopUpAdView mPopup;
	private FrameLayout mExtendedPopup;
	/**
	 * Non-null only while the overlay exists; onStartCommand uses it to choose between building
	 * the popup and updating it.
	 */
	private static WindowManager mWindowManager;

	// gesture detect
	private long mLastPressTime;

	private int mInitialX;
	private int mInitialY;
	private float mInitialTouchX;
	private float mInitialTouchY;

	// parameters for orientation change
	private int mTempX;
	private int mTempY;
	private Bundle mExtra;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@SuppressLint("RtlHardcoded")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent, in which case the extras kept from the last
		// intent stay in effect.
		if (intent != null) mExtra = intent.getExtras();

		boolean testing = false;
		if (mExtra != null) testing = mExtra.getBoolean(TEST);

		boolean show = true;
		// Showing is the default when the extra is absent; false hides the bubble without removing
		// its window.
		if (mExtra != null) show = mExtra.getBoolean(ORIENTATION_CHANGE, true);
		if (mWindowManager != null) {
			if (show) {
				// Springs the bubble from its current offsets to the edge point chosen for them.
				Point p = mPopup.getEdgePoint(mParams.x, mParams.y);
				bounceOnEnd(p);
				mPopup.setVisibility(View.VISIBLE);
			} else {
				mPopup.setVisibility(View.INVISIBLE);
			}
			Log.i(TAG, "PopUpAdService already show");
		} else {
			Log.d(TAG, "startService:PopUpAdService");
			mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			mPopup = new PopUpAdView(this, spaceId) {
				@Override
				public boolean dispatchKeyEvent(KeyEvent event) {
					try {
						// Back only shrinks an expanded ad; any other key, or back while
						// collapsed, goes to normal handling.
						if (mPopup.isExpand() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
							mPopup.shrinkAds(true);
							return true;
						}
					} catch (Exception e) {

					}
					return super.dispatchKeyEvent(event);
				}

				@Override
				protected void onExpand() {
					mExtendedPopup = mPopup.getExtendedView();

					// The extended window starts offset by the lowest expand point and springs up
					// to y = 0.
					final Point bouncePoint = mPopup.getExpandLowestPoint();
					mExtendedParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
					mExtendedParams.x = 0;
					mExtendedParams.y = bouncePoint.y;
					mWindowManager.addView(mExtendedPopup, mExtendedParams);

					SpringSystem springSystem = SpringSystem.create();
					Spring spring = springSystem.createSpring();
					spring.addListener(new SpringListener() {
						@Override
						public void onSpringUpdate(Spring spring) {
							// The spring can still tick after onDestroy has removed the windows
							// and cleared the manager.
							if (mWindowManager == null) return;

							float val = (float) spring.getCurrentValue();
							// With bouncePoint.y of 600, a spring value of 0.5 places the window
							// at 300, and a value of 1 places it at 0.
							mExtendedParams.y = (int) ((bouncePoint.y) * (1 - val));
							Log.d(TAG, "bounce, y: " + mParams.y);
							mWindowManager.updateViewLayout(mExtendedPopup, mExtendedParams);
						}

						@Override
						public void onSpringAtRest(Spring spring) {
						}

						@Override
						public void onSpringActivate(Spring spring) {
						}

						@Override
						public void onSpringEndStateChange(Spring spring) {
						}
					});
					// Clamping stops the spring at its end value instead of letting it overshoot.
					spring.setOvershootClampingEnabled(true);
					spring.setVelocity(5);
					spring.setSpringConfig(new SpringConfig(10, 2));
					spring.setEndValue(1);
				}

				@Override
				protected boolean onChange() {
					if (mPopup == null || mWindowManager == null) return false;

					// disable the unfocusable flag when expanding the ads
					if (mPopup.isExpand()) {
						mParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
								| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
								| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
						mWindowManager.updateViewLayout(mPopup, mParams);
					} else { // shrink, unfocusable
						mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
						mWindowManager.updateViewLayout(mPopup, mParams);
						// Collapsing also removes the full-screen extended window that onExpand
						// added.
						mWindowManager.removeView(mExtendedPopup);
						mExtendedPopup = null;
					}
					return true;
				}

				@Override
				protected boolean onDrag(View v, MotionEvent event) {
					return PopUpAdService.this.onDragEvent(v, event);
				}
			};
			mPopup.setTesting(testing);
			// TYPE_PHONE draws over other apps, and NOT_FOCUSABLE keeps the collapsed bubble from
			// taking key input away from the app below.
			mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					PixelFormat.TRANSLUCENT);
			mExtendedParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					PixelFormat.TRANSLUCENT);
			// With right-bottom gravity, x and y are distances from the right and bottom screen
			// edges.
			mParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;

			// edge point
			Point p = mPopup.getEdgePoint(0, 0);
			mParams.x = p.x;
			mParams.y = p.y;

			mParams.windowAnimations = android.R.style.Animation_Toast;
			mWindowManager.addView(mPopup, mParams);
			mPopup.loadAd();
		}
		return Service.START_STICKY;
	}

	private void bounceOnEnd(final Point p) {
		// The position moves from the start to p as the spring value goes from 0 to 1: starting at
		// x 200 with p.x 0, a value of 0.25 gives x 150.
		final int startBounceX = mParams.x;
		final int startBounceY = mParams.y;
		final int diffX = startBounceX - p.x;
		final int diffY = startBounceY - p.y;

		SpringSystem springSystem = SpringSystem.create();
		Spring spring = springSystem.createSpring();
		spring.addListener(new SpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				if (mWindowManager == null) return;

				float val = (float) spring.getCurrentValue();
				mParams.x = (int) (startBounceX - diffX * val);
				mParams.y = (int) (startBounceY - diffY * val);
				mWindowManager.updateViewLayout(mPopup, mParams);
			}

			@Override
			public void onSpringAtRest(Spring spring) {
			}

			@Override
			public void onSpringActivate(Spring spring) {
			}

			@Override
			public void onSpringEndStateChange(Spring spring) {
			}
		});

		// in case: orientation change event occur at once that the position
		// didn't change
		int tension = 10;
		int friction = 1;
		if (mParams.x == mTempX && mParams.y == mTempY) {
			// Friction 10 damps the spring so it settles without the wobble that friction 1
			// allows.
			friction = 10;
		}
		spring.setOvershootClampingEnabled(true);
		spring.setVelocity(10);
		spring.setSpringConfig(new SpringConfig(tension, friction));
		spring.setEndValue(1);
	}

	private boolean onDragEvent(View v, MotionEvent event) {
		long curTime = System.currentTimeMillis();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastPressTime = curTime;

				mInitialX = mParams.x;
				mInitialY = mParams.y;
				mInitialTouchX = event.getRawX();
				mInitialTouchY = event.getRawY();
				break;
			// A release within 500 ms and under mThreshold pixels of movement on both axes counts
			// as a tap; anything else is a drag that ends with a bounce to an edge point.
			case MotionEvent.ACTION_UP:
				// click
				if (curTime - mLastPressTime < 500
						&& Math.abs(mInitialTouchX - event.getRawX()) < mThreshold
						&& Math.abs(mInitialTouchY - event.getRawY()) < mThreshold) {
					Log.d(TAG, "onClick");
					mPopup.performClick();
				} else { // drag

					// edge point
					Point p = mPopup.getEdgePoint(mParams.x, mParams.y);
					bounceOnEnd(p);
				}
				break;
			case MotionEvent.ACTION_MOVE: // drag
				// Offsets count from the right and bottom edges, so the finger movement is
				// subtracted: starting from x 100, moving 30 px right gives x 70.
				mParams.x = mInitialX - (int) (event.getRawX() - mInitialTouchX);
				mParams.y = mInitialY - (int) (event.getRawY() - mInitialTouchY);
				mWindowManager.updateViewLayout(mPopup, mParams);
				break;
		}
		// Every touch is consumed, so taps reach the popup only through the performClick call
		// above.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "stopService:PopUpAdService");
		// The check is needed because onDestroy can run when onStartCommand never created the
		// popup.
		if (mPopup != null) {
			mPopup.stopLoading();
			mWindowManager.removeView(mPopup);
			if (mExtendedPopup != null) mWindowManager.removeView(mExtendedPopup);
			// Clearing the static manager lets a later start build a fresh overlay.
			mWindowManager = null;
			mPopup = null;
		}
	}
}

/*
 * A floating pop-up ad that sits on screen as a small icon tile and expands into a panel showing
 * ad HTML in a web view. loadAd makes sure device info exists, retrying after AdUtils collects it,
 * then builds a request URL from the space id and device parameters and passes it to AdRequest.
 * responseHandler receives the result, sets the icon and HTML, makes the view visible and marks it
 * shown. Listener events are routed through AdStatus property changes and are dropped until the
 * web view reports a load. Subclasses supply drag, relayout and expand behaviour through the
 * protected hooks and can use getEdgePoint to snap the tile.
 */
package com.torvito;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvito.info.AdUtils;
import com.torvito.info.DeviceInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.HttpURLConnection;

class PopUpAdView extends FrameLayout implements Ad {

	private final static String TAG = "[TorviTo]PopUpAdView";
	/**
	 * Both URL templates take the space id for %s, and loadAd appends each device parameter after
	 * an "&".
	 */
	private static String mTestUrl = "https://test.ads.example/?act=get_ad&sid=%s&os=android";
	private static String mBaseUrl = "https://www.ads.example/get_ad/?sid=%s&os=android";
	private static int REQUEST_CODE = 2;


	private AdWebView mWebview;
	private TextView mInfo;
	private ImageView mIconView;
	private FrameLayout mExtendView, mShrinkView, mWrapperView, mShadowView, mAdsWrapperView;
	private AdRequest mAdRequest;
	private AdResult mAdResult;
	private AdStatus mAdStatus;

	private final Context mContext;
	private final String mSpaceId;
	private int mBackgroundColor;

	private boolean mTesting = false;
	/**
	 * Becomes true only when the web view reports a load, and goes back to false on each loadAd
	 * call and on any non-OK response.
	 */
	private boolean mReady = false;
	/**
	 * Set by show() and cleared by hide(). The showed status is true only when both this and
	 * mReady are true.
	 */
	private boolean mShow = false;
	private AdListener mAdListener = null;

	// sizes
	private int mIconSize = 48;
	/**
	 * This and the nearby size fields start as dp values. init overwrites each one with its pixel
	 * value, so everything that reads them after construction gets pixels.
	 */
	private int mMargin = 10;
	private int mShadowMargin = 3;
	private int mShrinkHeight = 0;
	private int mShrinkWidth = 0;

	// flag
	private boolean mIsExpanded = false;

	/*
	 * General
	 */
	public PopUpAdView(Context context, String spaceId) {
		super(context);
		this.mContext = context;
		this.mSpaceId = spaceId;
		init();
	}

	/*
	 * Private methods
	 */
	private Ad getAd() {
		return this;
	}

	/**
	 * Only updates the flag and the status. The view's visibility is left as it is.
	 */
	private void hide() {
		mShow = false;
		mAdStatus.setClosed(true);
	}

	/**
	 * Toggles between the tile and the expanded panel. It returns true in both cases.
	 */
	protected boolean onClick() {
		if (!mIsExpanded)
			extendAds();
		else
			shrinkAds(false);
		return true;
	}

	private void init() {

		Log.d(TAG, "init with space id:" + mSpaceId);

		// These conversions have to run before the shrink sizes are derived. For example, at
		// density 2 the icon is 96px and the margin is 20px, so shrinkWidth = 96 + 40 = 136 and
		// shrinkHeight = 136 + 28 = 164.
		this.mShadowMargin = convertDpToPx(this.mShadowMargin);
		this.mIconSize = convertDpToPx(this.mIconSize);
		this.mMargin = convertDpToPx(this.mMargin);
		this.mShrinkWidth = this.mIconSize + this.mMargin * 2;
		this.mShrinkHeight = this.mShrinkWidth + convertDpToPx(14);
		this.mBackgroundColor = Color.parseColor("#232323");

		// initShrink needs the pixel sizes and the background colour set above.
		initShrink();
		initExtend();

		mAdStatus = new AdStatus();
		mAdStatus.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				try {
					final String property = evt.getPropertyName();
					// Events that arrive before the web view has loaded, or while there is no
					// listener, are discarded rather than queued.
					if (!mReady || mAdListener == null)
						return;

					if (property.equals("clicked")) {
						if (mAdListener != null)
							mAdListener.onLeaveApplication(getAd());
					} else if (property.equals("closed")) {
						if (mAdListener != null)
							mAdListener.onDismissScreen(getAd());
					} else if (property.equals("showed")) {
						if (mAdListener != null)
							mAdListener.onPresentScreen(getAd());
					}

				} catch (Exception e) {

				}

			}
		});

		// responseHandler is a field initializer, which Java runs right after super(), so it is
		// already non-null here even though it is declared further down.
		mAdRequest = new AdRequest(mContext, responseHandler, REQUEST_CODE);
	}

	@SuppressLint("RtlHardcoded")
	private void initShrink() {
		// wrapper view
		LayoutParams wrapperParams = new LayoutParams(
				mShrinkWidth + mShadowMargin, mShrinkHeight + mShadowMargin);
		// The wrapper is larger than the tile by shadowMargin in each direction, so the offset
		// shadow fits inside it.
		wrapperParams.gravity = Gravity.BOTTOM;
		mWrapperView = new FrameLayout(mContext);
		mWrapperView.setLayoutParams(wrapperParams);
		this.addView(mWrapperView);

		// for shadow
		LayoutParams shrinkShadowParams = new LayoutParams(mShrinkWidth,
				mShrinkHeight);
		// The shadow is pushed right and down by shadowMargin. The tile is anchored bottom-right
		// with the same margins, so the shadow shows below and to the right of the tile.
		shrinkShadowParams.leftMargin += mShadowMargin;
		shrinkShadowParams.topMargin += mShadowMargin;

		mShadowView = new FrameLayout(mContext);
		mShadowView.setBackgroundColor(mBackgroundColor);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mShadowView.setAlpha(0.3f);
		mShadowView.setLayoutParams(shrinkShadowParams);
		mWrapperView.addView(mShadowView);

		// view
		LayoutParams shrinkParams = new LayoutParams(mShrinkWidth,
				mShrinkHeight);
		shrinkParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		shrinkParams.bottomMargin += mShadowMargin;
		shrinkParams.rightMargin += mShadowMargin;

		mShrinkView = new FrameLayout(mContext);
		mShrinkView.setBackgroundColor(mBackgroundColor);
		mShrinkView.setLayoutParams(shrinkParams);
		mWrapperView.addView(mShrinkView);

		// notify
		LayoutParams notifyParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		notifyParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
		notifyParams.bottomMargin += mMargin / 2;

		mInfo = new TextView(mContext);
		mInfo.setText(" try this!");
		mInfo.setTextColor(Color.WHITE);
		mInfo.setTypeface(null, Typeface.BOLD);
		mInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
		mInfo.setEnabled(false);
		mInfo.setLayoutParams(notifyParams);
		mShrinkView.addView(mInfo);

		// Image
		LayoutParams iconParams = new LayoutParams(mIconSize, mIconSize);
		iconParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		iconParams.topMargin += mMargin;
		iconParams.leftMargin += mMargin;
		iconParams.rightMargin += mMargin;

		mIconView = new ImageView(mContext);
		mIconView.setEnabled(false);
		mIconView.setLayoutParams(iconParams);
		mShrinkView.addView(mIconView);

		// A click anywhere on the tile toggles expansion.
		this.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PopUpAdView.this.onClick();
			}
		});
		// Dragging starts enabled. The view stays invisible until a response comes back with HTTP
		// 200.
		this.enableListener(true);
		this.setVisibility(INVISIBLE);
	}

	private void initExtend() {

		mExtendView = new FrameLayout(mContext);

		LayoutParams extendShadowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The shadow sits shadowMargin to the right of and below the ad panel. For example, with
		// margin 20 and shadow 6 it gets top and left margins of 26 and bottom and right margins
		// of 14.
		extendShadowParams.bottomMargin += mMargin - mShadowMargin;
		extendShadowParams.topMargin += mMargin + mShadowMargin;
		extendShadowParams.leftMargin += mMargin + mShadowMargin;
		extendShadowParams.rightMargin += mMargin - mShadowMargin;

		FrameLayout extendShadowView = new FrameLayout(mContext);
		extendShadowView.setBackgroundColor(mBackgroundColor);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			extendShadowView.setAlpha(0.3f);
		extendShadowView.setLayoutParams(extendShadowParams);

		// Main Ads window
		LayoutParams adsWrapperParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		adsWrapperParams.bottomMargin += mMargin;
		adsWrapperParams.topMargin += mMargin;
		adsWrapperParams.leftMargin += mMargin;
		adsWrapperParams.rightMargin += mMargin;

		mAdsWrapperView = new FrameLayout(mContext);
		mAdsWrapperView.setLayoutParams(adsWrapperParams);
		mAdsWrapperView.setBackgroundColor(mBackgroundColor);

		mWebview = new AdWebView(mContext);
		mWebview.setListener(new AdsHandleInterface() {
			@Override
			public boolean onClose() {
				// Closing from inside the ad hides it and also stops the service.
				shrinkAds(true);
				return true;
			}

			@Override
			public boolean onClick() {
				shrinkAds(true);
				// The ad is shrunk and closed before the link check. When there is no tracker
				// link, a click closes the ad but does not set the clicked status.
				if (mAdResult.getTrackerLink() == null)
					return true;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(mAdResult.getTrackerLink()));
				mContext.startActivity(intent);
				mAdStatus.setClicked(true);
				return true;
			}

			@Override
			public void onLoad() {
				mReady = true;
				// The showed status becomes true here only if show() has already run. Otherwise
				// the later show() call sets it.
				mAdStatus.setShowed(mShow && mReady);
				if(mAdListener != null)
					mAdListener.onReceiveAd(getAd());
			}

		});
		LayoutParams webParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webParams.gravity = Gravity.CENTER;
		mWebview.setLayoutParams(webParams);
		mWebview.init();
		mWebview.enableTouch();
		mAdsWrapperView.addView(mWebview);

		// Extend view setup
		mExtendView.addView(mAdsWrapperView);
		// The shadow is added after the panel, so the panel is brought to the front to draw over
		// its shadow.
		mExtendView.addView(extendShadowView);

		mAdsWrapperView.bringToFront();

		mExtendView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PopUpAdView.this.onClick();
			}
		});
	}

	/*
	 * protected area
	 */
	protected FrameLayout getExtendedView() {
		return mExtendView;
	}

	/**
	 * When close is true, the ad is hidden and PopUpAdService is stopped with the destroy event
	 * extra. When it is false, the view goes back to the tile, dragging is restored and the
	 * onChange hook can relayout.
	 */
	public void shrinkAds(boolean close) {
		this.mIsExpanded = false;
		if (close) {
			this.hide();
			mContext.stopService(new Intent(mContext, PopUpAdService.class).putExtra(PopUpAdService.EVENT_NAME, PopUpAdService.EVENT_DESTROY));
		} else {
			this.bringToFront();
			this.enableListener(true);
			onChange();
		}
	}

	public void extendAds() {
		this.mIsExpanded = true;
		this.enableListener(false); // no dragging while expanded
		onExpand();
		mAdStatus.setClicked(true);	// expanding counts as a click
		onChange();
	}

	/**
	 * Returns a point one full screen height above the origin, or (0, 0) when the screen size
	 * cannot be read.
	 */
	protected Point getExpandLowestPoint() {
		final int height = getScreenSize().y;
		return new Point(0, -height);
	}

	/**
	 * Snaps the tile to the nearer side and clamps its vertical position. For example, with width
	 * 1080, shrinkWidth 136, margin 20 and shadow 6, the split is at (1080 - 136) / 2 = 472. An x
	 * of 300 gives 20, and an x of 600 gives 1080 - 136 - 20 - 6 = 918.
	 */
	protected Point getEdgePoint(int x, int y) {
		final int height = getScreenSize().y - convertDpToPx(25f); // 25 for status bar
		final int width = getScreenSize().x;
		final int margin = mMargin;

		Log.d(TAG,"screensize:"+ width + "X" + height);

		int destX = 0;
		int destY = 0;

		if (x < (width - mShrinkWidth)/2) { // is left
			destX += 0 + mMargin;			// 0 + margin
		} else {
			destX += (width - mShrinkWidth) - margin - mShadowMargin; // screen width - view width - margin - shadow
		}

		// y is clamped to the range from margin to height - margin - shrinkHeight - shadow. For
		// example, at density 2 with a 1920px screen, height = 1870 and the upper bound is 1870 -
		// 20 - 164 - 6 = 1680.
		if (y < margin)
			destY = margin;
		else if (y > height - margin - mShrinkHeight - mShadowMargin)
			destY = height - margin - mShrinkHeight - mShadowMargin; // screen height - view height - shadow
		else
			destY = y;

		return new Point(destX, destY);
	}

	/*
	 * call back area
	 */
	protected boolean onDrag(View v, MotionEvent ev) {
		return false;
	}

	protected boolean onChange() {
		return false;
	}

	protected void onExpand() {
	}

	/*
	 * interface areas
	 */
	@Override
	public boolean isReady() {
		return mReady;
	}

	@Override
	public void loadAd() {

		// The ready flag and the status are reset before any request, so values from a previous ad
		// do not carry over.
		mReady = false;
		mAdStatus.reset();

		DeviceInfo info = AdUtils.getDeviceInfo();
		// When device info is missing, an AdUtils subclass collects it and its onload callback
		// calls loadAd again.
		if (AdUtils.isDeviceInfoReady()) {

			String url = "";
			if (this.mTesting)
				url = String.format(mTestUrl, this.mSpaceId);
			else
				url = String.format(mBaseUrl, this.mSpaceId);

			// A null parameter array leaves the URL with only the space id and os fields.
			final String[] parameters = info.toArray("ad");
			if (parameters != null)
				for (int i = 0; i < parameters.length; i++)
					url += "&" + parameters[i];

			mAdRequest.execute(url);
		} else {

			// collect device info first, then retry
			AdUtils utils = new AdUtils() {
				@Override
				public void onload() {
					loadAd();
				}
			};
			utils.request(mContext);
		}
	}

	@Override
	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	@Override
	public void stopLoading() {
		// Stops both the pending request and any page load in the web view.
		mAdRequest.abort();
		mWebview.stopLoading();
	}

	@Override
	public void show() {
		mShow = true;
		// This uses the same condition as onLoad, so whichever of the two runs second sets the
		// showed status to true.
		mAdStatus.setShowed(mShow && mReady);
	}

	@Override
	public void setTesting(boolean isTesting) {
		this.mTesting = isTesting;
	}

	public boolean isExpand() {
		return this.mIsExpanded;
	}

	/*
	 * private Event listener area
	 */

	private ResponseInterface responseHandler = new ResponseInterface() {
		@Override
		public void onResponse(AdResult ad) {
			try {
				// The status is an HTTP code. Only 200 applies the ad. Every other code clears
				// mReady and reports the status and message to the listener.
				final int statusCode = ad.status;
				switch (statusCode) {
				case HttpURLConnection.HTTP_OK:
					mAdResult = ad;
					mIconView.setImageBitmap(mAdResult.getAppIcon());
					mWebview.setHtml(mAdResult.getAds());
					PopUpAdView.this.setVisibility(VISIBLE);
					PopUpAdView.this.show();
					break;
				default:
					mReady = false;
					AdErrorCode errorCode = new AdErrorCode(ad.status,ad.message);
					if(mAdListener != null)
						mAdListener.onFailedToReceiveAd(getAd(), errorCode);
					break;
				}

			} catch (Exception e) {
				if(mAdListener != null)
					mAdListener.onFailedToReceiveAd(getAd(), new AdErrorCode(-1, e.toString()));
			}
		}
	};

	/**
	 * Each call installs a new touch listener that forwards to onDrag. Passing false removes it,
	 * which is how dragging is turned off while the ad is expanded.
	 */
	private void enableListener(boolean enable) {
		if (enable) {
			this.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent m) {
					return PopUpAdView.this.onDrag(v, m);
				}
			});
		} else {
			this.setOnTouchListener(null);
		}
	}

	/*
	 * private help methods
	 */
	private int convertDpToPx(float dp) {
		// The float result is truncated. For example, 14dp at density 1.5 gives 21px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@SuppressWarnings("deprecation")
	private Point getScreenSize() {

		/*
		 * Only Activity and Service contexts are supported; for any other
		 * context (such as the application context) the size stays 0x0.
		 */
		Display disp = null;
		if (mContext instanceof Activity)
			disp = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		else if (mContext instanceof Service)
			disp = ((WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();

		Point size = new Point();
		if (disp != null) {
			// Older platform versions read the size from DisplayMetrics instead of getSize.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
				disp.getSize(size);
			else {
				DisplayMetrics dm = new DisplayMetrics();
				disp.getMetrics(dm);
				size.x = dm.widthPixels;
				size.y = dm.heightPixels;
			}
		}
		return size;
	}

}

/*
 * Shows a fixed-size banner ad inside a layout by fetching ad HTML from a server and rendering it
 * in an embedded AdWebView. loadAd builds the request URL from the space id and device parameters.
 * The response handler hands the HTML to the web view, and the web view's load callback marks the
 * ad ready. Receipt and failure go to the listener directly; presentation, click and dismissal
 * pass through AdStatus property changes and are reported only when the ad is ready and a listener
 * is set.
 */
package com.torvito;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.torvito.info.AdUtils;
import com.torvito.info.DeviceInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.HttpURLConnection;

public class BannerAdView extends RelativeLayout implements Ad {
    private static final String TAG = "[TorviTo]BannerAdView";
    private static final int REQUEST_CODE = 6;

    /**
     * Both endpoints take the space id in place of %s, and mTesting picks which one loadAd uses.
     */
    private static String mTestUrl = "https://www.testhost.example/adserver/?act=get_ad&sid=%s&os=android";
    private static String mBaseUrl = "https://www.adhost.example/get_ad/?sid=%s&os=android";

    // parameters
    private final Context mContext;
    private final String mSpaceId;
    private boolean mTesting = false;
    /**
     * These start in dp; init overwrites both with pixel values, so they must be converted only
     * once.
     */
    private int mHeight = 50;
    private int mWidth = 320;

    private boolean mShow; // ad showed or not?
    private boolean mReady; // ad ready or not?

    private AdWebView mWebview;
    private AdRequest mAdRequest;
    private AdResult mAdResult;

    private AdStatus mAdStatus;
    private AdListener mAdListener;

    public BannerAdView(Context context, String spaceId) {
        super(context);
        mReady = false;
        mShow = false;
        mAdListener = null;
        mContext = context;
        mSpaceId = spaceId;

        // Field initializers, including mResponseHandler, run right after super(), so the handler
        // already exists when init builds the first AdRequest.
        init();
    }

    private Ad getAd() {
        return this;
    }

    private void hide() {
        mShow = false;
        setVisibility(View.INVISIBLE);
        // Raises the closed status change, which reaches onDismissScreen only while the ad is
        // ready.
        mAdStatus.setClosed(true);
    }

    private int convertDpToPx(float dp) {
        // With a density factor of 2.0, 320 dp becomes 640 px and 50 dp becomes 100 px; the cast
        // drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void init() {
        Log.d(TAG, "init with space id:" + mSpaceId);

        // convert dp to pixel
        mWidth = convertDpToPx(mWidth);
        mHeight = convertDpToPx(mHeight);

        // html view

        mWebview = new AdWebView(mContext);
        // The web view's callbacks drive the banner: its close hides the view, a click opens the
        // tracking link, and a finished page load is the only place mReady becomes true.
        mWebview.setListener(new AdsHandleInterface() {
            @Override
            public boolean onClose() {
                hide();
                return true;
            }

            @Override
            public boolean onClick() {
                showAds();
                return true;
            }

            @Override
            public void onLoad() {
                mReady = true;
                // Covers show() having been called before the page finished loading, so the
                // present event can be raised now that both flags hold.
                mAdStatus.setShowed(mShow && mReady);
                if (mAdListener != null) mAdListener.onReceiveAd(getAd());
            }
        });
        mWebview.setLayoutParams(new LayoutParams(mWidth, mHeight));
        mWebview.init();
        addView(mWebview);

        // ad status
        mAdStatus = new AdStatus();
        mAdStatus.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                try {
                    String name = evt.getPropertyName();
                    // Events are dropped until the web view has loaded, and again after a failed
                    // or restarted load clears mReady.
                    if (mReady && mAdListener != null) {
                        if (name.equals("clicked")) mAdListener.onLeaveApplication(getAd());
                        else if (name.equals("closed")) mAdListener.onDismissScreen(getAd());
                        else if (name.equals("showed")) mAdListener.onPresentScreen(getAd());
                    }
                } catch (Exception e) {

                }
            }
        });

        // request
        mAdRequest = new AdRequest(mContext, mResponseHandler, REQUEST_CODE);
    }

    private ResponseInterface mResponseHandler = new ResponseInterface() {
        public void onResponse(AdResult result) {
            try {
                // A 200 only stores the result and starts rendering, while readiness and
                // onReceiveAd wait for the web view's onLoad. Any other status clears readiness
                // and reports the status and message as an AdErrorCode.
                switch (result.status) {
                    case HttpURLConnection.HTTP_OK: // succeed
                        mAdResult = result;
                        mWebview.setHtml(mAdResult.getAds());
                        break;
                    default: // failed
                        mReady = false;
                        AdErrorCode errorCode = new AdErrorCode(result.status, result.message);
                        if (mAdListener != null) mAdListener.onFailedToReceiveAd(getAd(), errorCode);
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    // public interface
    public void showAds() {
        // Opens nothing before a 200 response or when the ad has no tracking link.
        if (mAdResult == null || mAdResult.getTrackerLink() == null) return;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(mAdResult.getTrackerLink()));
        mContext.startActivity(i);
        // Raising clicked after the browser intent reports onLeaveApplication to the listener when
        // the ad is ready.
        mAdStatus.setClicked(true);
    }

    // from Ad interface
    @Override
    public boolean isReady() {
        return mReady;
    }

    @Override
    public void loadAd() {
        // show loading placeholder
        mWebview.show();

        // Readiness is cleared before the new fetch, so listener events stay muted until the new
        // page loads.
        mReady = false;
        mAdStatus.reset();
        DeviceInfo info = AdUtils.getDeviceInfo();

        if (AdUtils.isDeviceInfoReady()) { // already has device info
            String adsUrl = null;

            // For space id 42 the live URL starts as .../get_ad/?sid=42&os=android, and each
            // device parameter string is then appended after its own &.
            if (mTesting) adsUrl = String.format(mTestUrl, mSpaceId);
            else adsUrl = String.format(mBaseUrl, mSpaceId);
            String params[] = info.toArray("ad");
            if (params != null) for (int i = 0; i < params.length; ++i) adsUrl += "&" + params[i];
            // Each load makes a fresh request, so stopLoading aborts only the most recent one.
            mAdRequest = new AdRequest(mContext, mResponseHandler, REQUEST_CODE);
            mAdRequest.execute(adsUrl);
        } else { // wait for device info
            // When device info is not yet available, this callback re-enters loadAd once it
            // arrives, and that second pass builds the URL above.
            AdUtils adUtils = new AdUtils() {
                @Override
                public void onload() {
                    loadAd();
                }
            };
            adUtils.request(mContext);
        }
    }

    @Override
    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    @Override
    public void stopLoading() {
        // Stops the pending fetch and any page load in the web view; readiness is left as it was.
        mAdRequest.abort();
        mWebview.stopLoading();
    }

    @Override
    public void show() {
        mShow = true;
        setVisibility(View.VISIBLE);
        // This status change reaches onPresentScreen only if the ad has also loaded; otherwise
        // onLoad raises it later.
        mAdStatus.setShowed(mShow && mReady);
    }

    @Override
    public void setTesting(boolean enable) {
        mTesting = enable;
    }
}

/*
 * Fetches a full-screen ad and, once it has arrived, hands its HTML and tracking link to
 * InterstitialAdActivity for display. loadAd builds the request URL, and the response handler
 * marks the ad ready on a 200, so readiness here does not wait for any page load. The activity
 * reports showed, clicked and closed through an InterstitialAdStatus that shares this object's
 * event id. Those changes reach the listener only while the ad is ready.
 */
package com.torvito;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torvito.info.AdUtils;
import com.torvito.info.DeviceInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.HttpURLConnection;

public class InterstitialAd implements Ad {
    private static final String TAG = "[TorviTo]InterstitialAd";
    private static final int REQUEST_CODE = 1;

    private static String mTestUrl = "https://www.testhost.example/adserver/?act=get_ad&sid=%s&os=android";
    private static String mBaseUrl = "https://www.adhost.example/get_ad/?sid=%s&os=android";

    // parameters
    private String mSpaceId;
    private Context mContext;
    private boolean mReady;
    private boolean mTesting = false;

    private AdListener mAdListener;
    private AdRequest mAdRequest;
    private AdResult mAdResult;
    /**
     * Its event id is passed to the activity, so the activity's own status object fires into the
     * listener registered here.
     */
    private InterstitialAdStatus mAdStatus;

    public InterstitialAd(Context context, String spaceId) {
        mContext = context;
        mSpaceId = spaceId;
        mReady = false;
        Log.d(TAG, "init with space id:" + spaceId);

        mAdStatus = new InterstitialAdStatus();
        mAdStatus.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                try {
                    String name = evt.getPropertyName();
                    // A new loadAd clears mReady, which mutes events from an activity still
                    // showing the previous ad.
                    if (mReady && mAdListener != null) {
                        if (name.equals("clicked")) mAdListener.onLeaveApplication(getAd());
                        else if (name.equals("closed")) mAdListener.onDismissScreen(getAd());
                        else if (name.equals("showed")) mAdListener.onPresentScreen(getAd());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });

        // request
        mAdRequest = new AdRequest(mContext, mResponseHandler, REQUEST_CODE);
    }

    private ResponseInterface mResponseHandler = new ResponseInterface() {
        public void onResponse(AdResult result) {
            try {
                switch (result.status) {
                    case HttpURLConnection.HTTP_OK: // succeed
                        mAdResult = result;
                        // Here a 200 alone makes the ad ready, because rendering happens later in
                        // a separate activity.
                        mReady = true;
                        if (mAdListener != null) mAdListener.onReceiveAd(getAd());
                        break;
                    default: // failed
                        // Any non-200 status, such as 404, becomes an AdErrorCode built from the
                        // status and the server message.
                        mReady = false;
                        AdErrorCode errorCode = new AdErrorCode(result.status, result.message);
                        if (mAdListener != null) mAdListener.onFailedToReceiveAd(getAd(), errorCode);
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    };

    private Ad getAd() {
        return this;
    }

    @Override
    public boolean isReady() {
        return mReady;
    }

    @Override
    public void loadAd() {
        // Clearing readiness first means show() refuses to open the activity until this fetch
        // succeeds.
        mReady = false;
        mAdStatus.reset();
        DeviceInfo info = AdUtils.getDeviceInfo();

        if (AdUtils.isDeviceInfoReady()) { // already has device info
            String adsUrl = null;

            // The %s in either endpoint is filled with the space id, and each device parameter is
            // then appended after a & separator.
            if (mTesting) adsUrl = String.format(mTestUrl, mSpaceId);
            else adsUrl = String.format(mBaseUrl, mSpaceId);
            String params[] = info.toArray("ad");
            if (params != null) for (int i = 0; i < params.length; ++i) adsUrl += "&" + params[i];
            mAdRequest = new AdRequest(mContext, mResponseHandler, REQUEST_CODE);
            mAdRequest.execute(adsUrl);
        } else { // wait for device info
            // Without device info yet, AdUtils fetches it, and the onload override calls loadAd
            // again to finish the request.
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
        // Only the latest request is aborted; an activity that is already open is not affected.
        mAdRequest.abort();
    }

    @Override
    public void show() {
        // Returns quietly before a successful response, since mAdResult holds the current ad only
        // after a 200.
        if (!mReady) {
            Log.d(TAG, "ads not ready");
            return;
        }

        Log.d(TAG, "open interstital ads activity");
        Intent intent = new Intent(mContext, InterstitialAdActivity.class);
        intent.putExtra("html", mAdResult.getAds());
        intent.putExtra("tracking_link", mAdResult.getTrackerLink());
        intent.putExtra("ad_status_id", mAdStatus.getEventId());
        // The context may be an application or service context rather than an Activity, and
        // starting an activity from such a context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void setTesting(boolean enable) {
        // Only affects which endpoint the next loadAd uses.
        mTesting = enable;
    }
}

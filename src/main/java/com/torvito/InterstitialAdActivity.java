/*
 * Displays an interstitial ad full screen from the HTML and tracking link passed in the launching
 * intent. Its InterstitialAdStatus reuses the event id from the intent. As a result, the showed,
 * clicked and closed changes it raises reach the listener registered by the InterstitialAd that
 * started it.
 */
package com.torvito;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class InterstitialAdActivity extends Activity {
    private static final String TAG = "[TorviTo]InterstitialAdActivity";

    private AdWebView mWebview;
    private String mHtml;
    private String mTrackingLink;
    private InterstitialAdStatus mAdStatus;
    private int mEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so the title bar and fullscreen
        // flags are applied ahead of super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        mHtml = bundle.getString("html");
        mTrackingLink = bundle.getString("tracking_link");
        // If the extra is missing, getInt yields 0, an id the counting constructor never hands
        // out, so events would reach no listener.
        mEventId = bundle.getInt("ad_status_id");

        init();
    }

    private void init() {
        // Built with the passed id rather than a new one, so it shares the launcher's entry in the
        // static listener map.
        mAdStatus = new InterstitialAdStatus(mEventId);
        mWebview = new AdWebView(this);
        mWebview.setListener(new AdsHandleInterface() {
            @Override
            public boolean onClose() {
                // Finishing leads to onDestroy, which reports the close.
                finish();
                return true;
            }

            @Override
            public boolean onClick() {
                showAds();
                return true;
            }

            @Override
            public void onLoad() {
                // The web view stays hidden until the page loads, and only then is the ad counted
                // as showed.
                mAdStatus.setShowed(true);
                mWebview.show();
            }
        });
        mWebview.init();
        mWebview.hide();
        mWebview.setHtml(mHtml);

        // build view
        RelativeLayout layout = new RelativeLayout(this);
        layout.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(mWebview, params);
        setContentView(layout);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void showAds() {
        if (mTrackingLink == null) return;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(mTrackingLink));
        startActivity(i);
        // Reported after the browser intent, which maps to onLeaveApplication on the launcher's
        // listener.
        mAdStatus.setClicked(true);
    }

    @Override
    public void onDestroy() {
        // Reported whenever the activity is destroyed, whether by the ad's close control, back
        // navigation or the system.
        mAdStatus.setClosed(true);
        super.onDestroy();
    }
}

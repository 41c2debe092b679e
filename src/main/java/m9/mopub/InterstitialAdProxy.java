/*
 * Titanium proxy for a MoPub full-screen interstitial ad, driven from JavaScript with loadAd,
 * isReady and showAd. The creation dictionary supplies the ad unit id and testing flag. loadAd
 * builds a fresh MoPubInterstitial and starts loading it; showAd displays the current one. Both
 * run their work on the UI thread, either directly or through a posted message that handleMessage
 * dispatches. The proxy listens to the interstitial and turns its callbacks into events, and it
 * listens to its activity's lifecycle so the interstitial is destroyed together with that
 * activity.
 */
package m9.mopub;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.VastVideoInterstitial;
import com.mopub.mobileads.VungleInterstitial;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiBaseActivity;
import org.appcelerator.titanium.TiContext;
import org.appcelerator.titanium.TiLifecycle;
import org.appcelerator.titanium.util.TiConvert;

public class InterstitialAdProxy extends KrollProxy implements TiLifecycle.OnLifecycleEvent, MoPubInterstitial.InterstitialAdListener {

    //-------------------------------------------------------------------------
    // Constants
    //
    // Global message id that is used to load/show ad
    private static final int MSG_FIRST_ID = 212;
    /**
     * Message ids posted to the main handler: load is 212 + 101 = 313 and show is 212 + 102 = 314.
     */
    public static final int MSG_LOAD_AD = MSG_FIRST_ID + 101;
    public static final int MSG_SHOW_AD = MSG_FIRST_ID + 102;
    public static final int MSG_LAST_ID = MSG_FIRST_ID + 999;

    private static final String TAG = "M9mopub";
    private static final String PROPERTY_UNIT_ID = "unitId";
    private static final String PROPERTY_TESTING = "testing";

    //-------------------------------------------------------------------------
    // Variables
    //
    private MoPubInterstitial mInterstitial;
    private String mUnitId = "";
    private boolean mTesting = false;

    //-------------------------------------------------------------------------
    // Constructors
    //
    public InterstitialAdProxy(){
        super();
    }

    /**
     * Delegates to the no-argument constructor; the context argument is not kept.
     */
    public InterstitialAdProxy(TiContext tiContext) {
        this();
    }

    @Override
    protected void initActivity(Activity activity) {
        super.initActivity(activity);
        // The cast assumes the proxy's activity is a TiBaseActivity; registering lets onDestroy
        // below release the interstitial when that activity ends.
        final TiBaseActivity tba = (TiBaseActivity) getActivity();
        if (tba != null) {
            tba.addOnLifecycleEventListener(this);
        }
    }

    //-------------------------------------------------------------------------
    // Creation Dictionary
    //
    @Override
    public void handleCreationDict(KrollDict options) {
        super.handleCreationDict(options);

        // Retrieve properties
        mUnitId = TiConvert.toString(options, PROPERTY_UNIT_ID);
        // These are read once at creation; every later load uses the values stored here.
        mTesting = TiConvert.toBoolean(options, PROPERTY_TESTING, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Ids other than the two ad messages go to the base class, so its own message handling
        // keeps working.
        switch (msg.what) {
            case MSG_LOAD_AD:

                handleLoadAd();
                return true;
            case MSG_SHOW_AD:

                handleShowAd();
                return true;
            default:

                return super.handleMessage(msg);
        }
    }

    //-------------------------------------------------------------------------
    // Load and Show
    //
    private void handleLoadAd() {
        // With no activity the load is skipped without notice, and any earlier interstitial stays
        // in the field.
        final Activity activity = getActivity();
        if (activity != null) {
            // Each load creates a new interstitial and overwrites the field, so isReady and showAd
            // then refer to this one.
            mInterstitial = new MoPubInterstitial(activity, mUnitId);
            mInterstitial.setTesting(mTesting);
            mInterstitial.setInterstitialAdListener(this);
            mInterstitial.load();
        }
    }

    private void handleShowAd() {
        // Showing is skipped when loadAd has not yet created an interstitial or onDestroy has
        // cleared it.
        if (mInterstitial != null) {
            mInterstitial.show();
        }
    }

    @Kroll.method
    public void loadAd() {
        // The work always runs on the UI thread: directly when already on it, otherwise by posting
        // MSG_LOAD_AD so that handleMessage runs handleLoadAd there.
        if (TiApplication.isUIThread()) {
            handleLoadAd();
        } else {
            getMainHandler().obtainMessage(MSG_LOAD_AD).sendToTarget();
        }
    }

    @Kroll.method
    public boolean isReady(){
        // Returns false before the first load and after onDestroy; otherwise it returns MoPub's
        // own readiness of the current interstitial.
        if (mInterstitial != null) {
            return mInterstitial.isReady();
        } else {
            return false;
        }
    }
    
    @Kroll.method
    public void showAd() {
        // Routed like loadAd; since both post to the same handler in order, a showAd called after
        // loadAd runs after the load has started, though the ad may not be ready yet.
        if (TiApplication.isUIThread()) {
            handleShowAd();
        } else {
            getMainHandler().obtainMessage(MSG_SHOW_AD).sendToTarget();
        }
    }

    //-------------------------------------------------------------------------
    // InterstitialAdListener Implementation
    //
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        if (hasListeners(M9mopubModule.EVENT_LOADED)) {
            KrollDict data = new KrollDict();
            boolean isVideoAd = false;
            // isVideoAd becomes true when the custom event behind the loaded ad is a VAST video or
            // a Vungle interstitial, and stays false for any other network.
            if (interstitial.getMoPubInterstitialView().getCustomEventInterstitial() instanceof VastVideoInterstitial)
                isVideoAd = true;
            if (interstitial.getMoPubInterstitialView().getCustomEventInterstitial() instanceof VungleInterstitial)
                isVideoAd = true;
            data.put("isVideoAd", isVideoAd);
            fireEvent(M9mopubModule.EVENT_LOADED, data);
        }
    }

    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        // Logged with the unit id even when no JavaScript listener is registered.
        Log.e(TAG, "onInterstitialFailed, id: " + mUnitId);

        if (hasListeners(M9mopubModule.EVENT_FAILED)) {
            KrollDict data = new KrollDict();
            // Same payload shape as the banner's failed event: the enum constant name and its
            // toString text.
            data.put("code", errorCode.name());
            data.put("description", errorCode.toString());
            fireEvent(M9mopubModule.EVENT_FAILED, data);
        }
    }

    public void onInterstitialShown(MoPubInterstitial interstitial) {
        if (hasListeners(M9mopubModule.EVENT_SHOWN)) {
            fireEvent(M9mopubModule.EVENT_SHOWN, null);
        }
    }

    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        if (hasListeners(M9mopubModule.EVENT_CLICKED)) {
            fireEvent(M9mopubModule.EVENT_CLICKED, null);
        }
    }

    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        if (hasListeners(M9mopubModule.EVENT_DISMISSED)) {
            fireEvent(M9mopubModule.EVENT_DISMISSED, null);
        }
    }

    //-------------------------------------------------------------------------
    // Lifecycle Events
    //
    @Override
    public void onDestroy(Activity activity) {
        // Releasing on activity destroy and clearing the field makes isReady return false and
        // showAd do nothing until the next load.
        if (mInterstitial != null){
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }

    /**
     * The remaining lifecycle callbacks are required by the interface and do nothing.
     */
    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }
}

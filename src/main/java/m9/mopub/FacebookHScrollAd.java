/*
 * Titanium view that shows a horizontally scrolling row of Facebook Audience Network native ads.
 * Processing the creation properties reads a required placement id, an optional ad count (default
 * 10), an optional height type and optional test device ids. It then installs an empty
 * RelativeLayout as the native view and asks a NativeAdsManager to load ads. On success the
 * listener replaces any earlier scroll view in that layout with one built from the manager and
 * fires adsloaded; on failure it fires adsfailedtoloadwitherror with the error code and message.
 */
package m9.mopub;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeAdsManager;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiUIView;

public class FacebookHScrollAd extends TiUIView {

    //-------------------------------------------------------------------------
    // Constants
    //
    private static final int MAX_ADS = 10;
    /**
     * Each color is parsed with Color.parseColor every time ads load; the button border reuses the
     * button color.
     */
    private static final String AD_BACKGROUND_COLOR = "#eeeeee";
    private static final String AD_BUTTON_COLOR = "#2bbed8";
    private static final String AD_BUTTON_BORDER_COLOR = AD_BUTTON_COLOR;
    private static final String AD_BUTTON_TITLE_COLOR = "#ffffff";

    private static final String PROPERTY_PLACEMENT_ID = "placementId";
    private static final String PROPERTY_MAX_ADS = "maxAds";
    private static final String PROPERTY_TEST_DEVICES = "testDevices";

    private static final String EVENT_ADS_LOADED = "adsloaded";
    private static final String EVENT_ADS_FAILED_TO_LOAD = "adsfailedtoloadwitherror";

    /**
     * Logs under the same tag as the MoPub module, so both appear together in logcat filters.
     */
    private static final String TAG = "M9mopubModule";

    //-------------------------------------------------------------------------
    // Variables
    //
    private NativeAdView.Type nativeAdType = NativeAdView.Type.HEIGHT_300;
    /**
     * Scroll view currently inside the layout, or null before the first successful load; it is
     * shared between processProperties and the listener callbacks.
     */
    private NativeAdScrollView nativeAd;

    //-------------------------------------------------------------------------
    // Constructor
    //
    public FacebookHScrollAd(TiViewProxy proxy) {
        super(proxy);
    }

    //-------------------------------------------------------------------------
    // Process Properties (Using Facebook AdUnit id)
    //
    @Override
    public void processProperties(KrollDict d) {
        super.processProperties(d);

        // Facebook placement id
        String placementId;
        // A missing or null placement id aborts view creation with an IllegalArgumentException
        // before any layout or ad manager exists.
        if (d.containsKeyAndNotNull(PROPERTY_PLACEMENT_ID)) {
            placementId = d.getString(PROPERTY_PLACEMENT_ID);
        } else {
            throw new IllegalArgumentException("'placementId' is required");
        }

        // Facebook Max ads.
        int maxAds = MAX_ADS;
        // When the key is present its value replaces the default of 10 as the number of ads the
        // manager is asked for.
        if (d.containsKey(PROPERTY_MAX_ADS)) {
            maxAds = d.getInt(PROPERTY_MAX_ADS);
        }

        // Process the ad type property
        if (d.containsKey("type")) {
            // Only the four module height constants are matched; any other string keeps the
            // default HEIGHT_300, so for example 'height_200' still yields 300-high ads.
            String type = d.getString("type");
            if (type.equals(M9mopubModule.HEIGHT_100)) {
                nativeAdType = NativeAdView.Type.HEIGHT_100;
            } else if (type.equals(M9mopubModule.HEIGHT_120)) {
                nativeAdType = NativeAdView.Type.HEIGHT_120;
            } else if (type.equals(M9mopubModule.HEIGHT_300)) {
                nativeAdType = NativeAdView.Type.HEIGHT_300;
            } else if (type.equals(M9mopubModule.HEIGHT_400)) {
                nativeAdType = NativeAdView.Type.HEIGHT_400;
            }
        }

        // Add test devices
        if (d.containsKeyAndNotNull(PROPERTY_TEST_DEVICES)) {
            // AdSettings is static, so these device ids are registered for Facebook ads in
            // general, not just this view.
            String[] testDevices = d.getStringArray(PROPERTY_TEST_DEVICES);
            if (testDevices != null) {
                for (String deviceId : testDevices) {
                    AdSettings.addTestDevice(deviceId);
                }
            }
        }

        // Config Ad Creation
        final Activity activity = this.proxy.getActivity();
        // The layout becomes the native view right away so the proxy can be shown before loading
        // finishes; ads are added into it later, and wrap_content lets it size to the scroll view.
        final RelativeLayout layout = new RelativeLayout(activity);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setNativeView(layout);

        // Callback
        final NativeAdsManager manager = new NativeAdsManager(activity, placementId, maxAds);
        // The callbacks run after loadAds below and use the captured activity, manager and layout.
        manager.setListener(new NativeAdsManager.Listener() {

                @Override
                public void onAdsLoaded() {
										
                    Log.i(TAG, "FacebookHScrollAd onAdsLoaded(), nativeAd = " + nativeAd);

                    // When the loaded view exists, remove it before creating a new one
                    if (null != nativeAd) {
                        // Removing the previous scroll view first keeps a single ad row in the
                        // layout when ads load again.
                        layout.removeView(nativeAd);
                        nativeAd = null;
                    }

                    // Config Attributes 
                    final NativeAdViewAttributes attrs = new NativeAdViewAttributes();
                    attrs.setBackgroundColor(Color.parseColor(AD_BACKGROUND_COLOR));
                    attrs.setButtonColor(Color.parseColor(AD_BUTTON_COLOR));
                    attrs.setButtonBorderColor(Color.parseColor(AD_BUTTON_BORDER_COLOR));
                    attrs.setButtonTextColor(Color.parseColor(AD_BUTTON_TITLE_COLOR));

                    // Add the ad to view
                    nativeAd = new NativeAdScrollView(activity, manager, nativeAdType, attrs);

                    // The new scroll view takes its ads from the manager passed to its
                    // constructor, with the chosen height type and colors.
                    layout.addView(nativeAd);

                    // Fire loaded
                    if (proxy.hasListeners(EVENT_ADS_LOADED)) {
                        proxy.fireEvent(EVENT_ADS_LOADED, null);
                    }
                }

                @Override
                public void onAdError(AdError error) {
                    Log.i(TAG, "FacebookHScrollAd onAdError(), error = " + error.getErrorMessage());

                    // Fire failed
                    if (proxy.hasListeners(EVENT_ADS_FAILED_TO_LOAD)) {
                        // This map shadows the properties parameter d; code holds Facebook's
                        // integer error code and error holds its message.
                        KrollDict d = new KrollDict();
                        d.put("code", error.getErrorCode());
                        d.put("error", error.getErrorMessage());
                        proxy.fireEvent(EVENT_ADS_FAILED_TO_LOAD, d);
                    }
                }
            });

        // Trigger the load
        Log.i(TAG, "FacebookHScrollAd NativeAdsManager loadAds()");
        // Starts the asynchronous request; results arrive only through the listener, which is why
        // it is set before this call.
        manager.loadAds();
    }
}

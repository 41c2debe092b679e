/*
 * Titanium module that exposes, as JavaScript constants, the event names fired by the banner and
 * interstitial proxies and the height names read by FacebookHScrollAd's 'type' property. It also
 * forwards activity pause and resume to the Vungle SDK singleton.
 */
package m9.mopub;

import com.vungle.publisher.VunglePub;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

@Kroll.module
public class M9mopubModule extends KrollModule {

    // Standard Debugging variables
    private static final String TAG = "M9mopubModule";

    // Event Ids
    @Kroll.constant public static final String EVENT_LOADED = "loaded";
    @Kroll.constant public static final String EVENT_FAILED = "failed";
    @Kroll.constant public static final String EVENT_SHOWN = "shown";
    @Kroll.constant public static final String EVENT_CLICKED = "clicked";
    @Kroll.constant public static final String EVENT_DISMISSED = "dismissed";
    @Kroll.constant public static final String EVENT_EXPANDED = "expanded";
    @Kroll.constant public static final String EVENT_COLLAPSED = "collapsed";

    // Ad Type Constants
    @Kroll.constant public static final String HEIGHT_100 = "height_100";
    /**
     * Only these four strings select a Facebook ad height; any other value keeps the default of
     * 300.
     */
    @Kroll.constant public static final String HEIGHT_120 = "height_120";
    @Kroll.constant public static final String HEIGHT_300 = "height_300";
    @Kroll.constant public static final String HEIGHT_400 = "height_400";

    public static void onAppCreate(TiApplication app) {
        Log.d(TAG, "inside onAppCreate");
    }

    // Pass activity pause/resume on to Vungle for video ads
    public void onActivityPause() {
        // VunglePub is a singleton, so this reaches the same instance that any Vungle
        // interstitials use.
        VunglePub.getInstance().onPause();
    }

    /**
     * The activity argument is ignored; only the resume notice is forwarded.
     */
    public void onActivityResume(Object act) {
        VunglePub.getInstance().onResume();
    }

}

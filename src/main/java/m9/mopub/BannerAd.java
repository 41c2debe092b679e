/*
 * Titanium view that wraps a MoPub banner ad. When the proxy's creation properties are processed,
 * it reads the ad unit id and testing flag, builds the MoPub view on the proxy's activity,
 * registers itself as the banner listener, installs the banner as the native view and starts
 * loading. MoPub's banner callbacks then become proxy events named by the module's event
 * constants, each fired only when a JavaScript listener is registered. destroy releases the banner
 * and can be called repeatedly.
 */
package m9.mopub;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.TiConvert;
import org.appcelerator.titanium.view.TiUIView;

public class BannerAd extends TiUIView implements MoPubView.BannerAdListener {

    //-------------------------------------------------------------------------
    // Constants and Variables
    //
    private static final String PROPERTY_UNIT_ID = "unitId";
    private static final String PROPERTY_TESTING = "testing";

    // Instance variables
    private MoPubView mMopubView;
    private String mUnitId = "";
    private boolean mTesting = false;

    //-------------------------------------------------------------------------
    // Constructors
    //
    public BannerAd(TiViewProxy proxy) {
        super(proxy);
    }

    //-------------------------------------------------------------------------
    // Process Properties
    //
    @Override
    public void processProperties(KrollDict options){
        super.processProperties(options);

        // Retrieve properties
        mUnitId = TiConvert.toString(options, PROPERTY_UNIT_ID);
        // An absent 'testing' property falls back to false, so real ads are requested unless
        // testing is asked for.
        mTesting = TiConvert.toBoolean(options, PROPERTY_TESTING, false);

        // Create and configure Banner view
        mMopubView = new MoPubView(proxy.getActivity());
        mMopubView.setAdUnitId(mUnitId);
        mMopubView.setTesting(mTesting);
        // The listener and unit id are set before loadAd, so the result of this first load reaches
        // the callbacks below.
        mMopubView.setBannerAdListener(this);
        // Hands the banner to Titanium as this view's native Android view, so it is laid out
        // wherever the proxy is added.
        setNativeView(mMopubView);
        mMopubView.loadAd();
    }

    // So we can manually release the Banner view and all the ads it has loaded.
    public void destroy() {
        // The null check makes a second call, or a call before any properties were processed, do
        // nothing; clearing the field afterwards keeps the same banner from being destroyed twice.
        if (mMopubView != null) {
            mMopubView.destroy();
            mMopubView = null;
        }
    }

    //-------------------------------------------------------------------------
    // Banner Listener
    //
    @Override
    public void onBannerLoaded(MoPubView banner) {

        // Fire loaded
        if (proxy.hasListeners(M9mopubModule.EVENT_LOADED)) {
            proxy.fireEvent(M9mopubModule.EVENT_LOADED, null);
        }
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {

        // Fire failed
        if (proxy.hasListeners(M9mopubModule.EVENT_FAILED)) {
            // code carries the enum constant's name, such as the identifier of the MoPub error,
            // and description carries its toString text.
            KrollDict data = new KrollDict();
            data.put("code", errorCode.name());
            data.put("description", errorCode.toString());
            proxy.fireEvent(M9mopubModule.EVENT_FAILED, data);
        }
    }

    @Override
    public void onBannerClicked(MoPubView banner) {

        // Fire clicked
        if (proxy.hasListeners(M9mopubModule.EVENT_CLICKED)) {
            proxy.fireEvent(M9mopubModule.EVENT_CLICKED, null);
        }
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {

        // Fire expanded
        if (proxy.hasListeners(M9mopubModule.EVENT_EXPANDED)) {
            proxy.fireEvent(M9mopubModule.EVENT_EXPANDED, null);
        }
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {

        // Fire collapsed
        if (proxy.hasListeners(M9mopubModule.EVENT_COLLAPSED)) {
            proxy.fireEvent(M9mopubModule.EVENT_COLLAPSED, null);
        }
    }
}

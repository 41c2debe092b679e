package m9.mopub;

import android.app.Activity;

import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiUIView;

/**
 * Proxy whose view is a BannerAd; releasing the proxy destroys the banner.
 */
public class BannerAdProxy extends TiViewProxy {

    private BannerAd bannerAd;

    public BannerAdProxy() {
        super();
    }

    @Override
    public TiUIView createView(Activity activity) {
        bannerAd = new BannerAd(this);
        return bannerAd;
    }

    @Override
    public void release() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.release();
    }
}

/*
 * Titanium view proxy whose createView always builds a FacebookHScrollAd bound to this proxy,
 * ignoring the activity argument.
 */
package m9.mopub;

import android.app.Activity;

import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiUIView;

public class FacebookHScrollAdProxy extends TiViewProxy {
    // Constructor
    public FacebookHScrollAdProxy() {
        super();
    }

    @Override
    public TiUIView createView(Activity activity) {
        return new FacebookHScrollAd(this);
    }
}

// Stand-in for the MoPub SDK's interstitial adapter type (the MoPub ad network can't be had).
package com.mopub.mobileads;

public abstract class CustomEventInterstitial {
}

// Stand-in for the MoPub SDK's VAST video interstitial adapter (the MoPub ad network can't be had).
package com.mopub.mobileads;

public class VastVideoInterstitial extends CustomEventInterstitial {
}

// Stand-in for the MoPub SDK's Vungle video interstitial adapter (Vungle can't be had).
package com.mopub.mobileads;

public class VungleInterstitial extends CustomEventInterstitial {
}

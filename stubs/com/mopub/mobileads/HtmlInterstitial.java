// Stand-in for the MoPub SDK's HTML interstitial adapter (the MoPub ad network can't be had).
package com.mopub.mobileads;

public class HtmlInterstitial extends CustomEventInterstitial {
}

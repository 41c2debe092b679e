// Stand-in for Facebook Audience Network's NativeAdScrollView (the ad network can't be had): a
// horizontal strip with one block per loaded ad, of the type's height, in the given colours.
package com.facebook.ads;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class NativeAdScrollView extends HorizontalScrollView {

	public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type,
			NativeAdViewAttributes attributes) {
		super(context);
		LinearLayout strip = new LinearLayout(context);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, type.getHeight(),
				context.getResources().getDisplayMetrics());
		for (int i = 0; i < manager.getUniqueNativeAdCount(); i++) {
			View ad = new View(context);
			// Blocks show only the background colour; the real view renders each ad.
			ad.setBackgroundColor(attributes.backgroundColor);
			strip.addView(ad, new LinearLayout.LayoutParams(height, height));
		}
		addView(strip);
	}
}

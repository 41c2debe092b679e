// Stand-in for the MoPub SDK's banner view (the MoPub ad network can't be had): loads its ad unit
// from MoPubAdUnits, a banner unit loads, and a tap on the loaded banner is a click.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	private String adUnitId;
	private BannerAdListener listener;
	private boolean destroyed;

	public MoPubView(Context context) {
		super(context);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (getChildCount() > 0 && listener != null) listener.onBannerClicked(MoPubView.this);
			}
		});
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setTesting(boolean testing) {
	}

	public void setBannerAdListener(BannerAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		MoPubAdUnits.load(adUnitId, new MoPubAdUnits.Answer() {
			public void loaded(String format) {
				if (destroyed || listener == null) return;
				if (!format.equals("banner")) {
					listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
					return;
				}
				removeAllViews();
				// The banner is an empty view here; MoPub renders the ad's creative.
				addView(new View(getContext()));
				listener.onBannerLoaded(MoPubView.this);
			}

			public void failed(MoPubErrorCode errorCode) {
				if (!destroyed && listener != null) listener.onBannerFailed(MoPubView.this, errorCode);
			}
		});
	}

	public void destroy() {
		destroyed = true;
		removeAllViews();
	}
}

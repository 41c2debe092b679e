// Stand-in for Google Analytics' CampaignTrackingReceiver (the analytics service can't be had):
// keeps the install campaign (the referrer) it is handed, for a run to read with getCampaign().
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

	private static String campaign;

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null && "com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
			campaign = referrer;
		}
	}

	public static String getCampaign() {
		return campaign;
	}
}

// Stand-in for the MoPub ad server (the MoPub ad network can't be had): the ad units a run
// registers, each with the format it serves ("banner", "html", "vast" or "vungle"). A load looks
// its unit up here: no unit id fails with MISSING_AD_UNIT_ID, an unknown one with NO_FILL.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MoPubAdUnits {

	private static final Map<String, String> formats = new HashMap<String, String>();

	public static void register(String unitId, String format) {
		formats.put(unitId, format);
	}

	interface Answer {
		void loaded(String format);

		void failed(MoPubErrorCode errorCode);
	}

	/** Answers on the main thread, as the SDK's network callbacks do. */
	static void load(final String unitId, final Answer answer) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (unitId == null || unitId.length() == 0) answer.failed(MoPubErrorCode.MISSING_AD_UNIT_ID);
				else if (!formats.containsKey(unitId)) answer.failed(MoPubErrorCode.NO_FILL);
				else answer.loaded(formats.get(unitId));
			}
		});
	}
}

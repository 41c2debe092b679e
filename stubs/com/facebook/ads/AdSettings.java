// Stand-in for Facebook Audience Network's AdSettings (the ad network can't be had): keeps the
// test devices the app names.
package com.facebook.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdSettings {

	private static final Set<String> testDevices = new LinkedHashSet<String>();

	public static void addTestDevice(String deviceIdHash) {
		testDevices.add(deviceIdHash);
	}
}

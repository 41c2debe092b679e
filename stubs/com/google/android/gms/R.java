// Stand-in for Google Play services' resource class (Play services can't be had): it holds no
// resources, so there is nothing for initialize() to set up.
package com.google.android.gms;

public final class R {
	public static void initialize() {
	}
}

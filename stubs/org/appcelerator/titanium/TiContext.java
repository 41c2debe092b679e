// Stand-in for the Titanium SDK's TiContext: the Android context a proxy runs in.
package org.appcelerator.titanium;

import android.content.ContextWrapper;

public class TiContext {

	private final ContextWrapper androidContext;

	public TiContext(ContextWrapper androidContext) {
		this.androidContext = androidContext;
	}

	public ContextWrapper getAndroidContext() {
		return androidContext;
	}
}

// Stand-in for the Titanium SDK's TiUIView: the native view behind a view proxy.
package org.appcelerator.titanium.view;

import android.view.View;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.proxy.TiViewProxy;

public abstract class TiUIView {

	protected TiViewProxy proxy;
	private View nativeView;

	public TiUIView(TiViewProxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * Empty in this stub; Titanium's applies common view properties.
	 */
	public void processProperties(KrollDict d) {
	}

	public void setNativeView(View view) {
		nativeView = view;
	}

	public View getNativeView() {
		return nativeView;
	}
}

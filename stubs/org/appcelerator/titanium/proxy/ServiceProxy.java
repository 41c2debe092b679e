// Stand-in for the Titanium SDK's ServiceProxy: a proxy whose TiContext wraps its activity.
package org.appcelerator.titanium.proxy;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.titanium.TiContext;

public class ServiceProxy extends KrollProxy {

	public TiContext getTiContext() {
		return new TiContext(getActivity());
	}
}

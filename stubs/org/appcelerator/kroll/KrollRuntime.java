// Stand-in for the Titanium SDK's KrollRuntime, the JavaScript engine host. It keeps the external
// modules added to it; it runs no script and cannot run their native bootstrap.
package org.appcelerator.kroll;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class KrollRuntime {

	private static KrollRuntime instance;
	protected final Map<String, Class<? extends KrollExternalModule>> externalModules =
		new LinkedHashMap<String, Class<? extends KrollExternalModule>>();

	public static void init(Context context, KrollRuntime runtime) {
		instance = runtime;
	}

	public static KrollRuntime getInstance() {
		return instance;
	}

	public Map<String, Class<? extends KrollExternalModule>> getExternalModules() {
		return externalModules;
	}
}

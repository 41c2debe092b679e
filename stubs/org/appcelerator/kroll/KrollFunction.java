// Stand-in for the Titanium SDK's KrollFunction: a JavaScript function the app's script hands to
// native code. Here a run passes its own implementation (a lambda will do).
package org.appcelerator.kroll;

import java.util.HashMap;

public interface KrollFunction {

	Object call(KrollObject krollObject, Object[] args);

	/** Titanium queues this call on the script thread; the stand-in calls at once. */
	default void callAsync(KrollObject krollObject, HashMap args) {
		call(krollObject, new Object[] { args });
	}
}

// Stand-in for the Titanium SDK's Kroll annotations, which mark what the app's JavaScript sees.
package org.appcelerator.kroll.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public @interface Kroll {
	@Retention(RetentionPolicy.RUNTIME) @interface module {}
	@Retention(RetentionPolicy.RUNTIME) @interface method {}
	@Retention(RetentionPolicy.RUNTIME) @interface constant {}
	@Retention(RetentionPolicy.RUNTIME) @interface getProperty {}
}

// Stand-in for the Titanium SDK's KrollExternalModule: a module the runtime bootstraps by class.
package org.appcelerator.kroll;

public interface KrollExternalModule {
	void bootstrap();
}

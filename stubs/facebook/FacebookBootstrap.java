// Stand-in for the Titanium Facebook module's bootstrap (a sign-in module, not rebuilt); the
// native bootstrap it would run is not here.
package facebook;

import org.appcelerator.kroll.KrollExternalModule;

public class FacebookBootstrap implements KrollExternalModule {

	public void bootstrap() {
	}
}

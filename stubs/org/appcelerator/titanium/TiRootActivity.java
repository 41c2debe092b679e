// Stand-in for the Titanium SDK's TiRootActivity, the launcher activity: it has the application
// verify the custom modules, then becomes the root activity.
package org.appcelerator.titanium;

import android.os.Bundle;

public class TiRootActivity extends TiBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TiApplication app = (TiApplication) getApplication();
		app.verifyCustomModules(this);
		app.setRootActivity(this);
	}
}

package com.solsato;

import adserver.AdServer;

import java.util.Map;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric, the app's host here, creates SolsatoApplication from the manifest; the
 * launcher activity is built and resumed, with the ad server stand-in listening. Prints what
 * started. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AdServer.start();
		System.out.println("ad server stand-in listening on 127.0.0.1:443 (https) and :80 (http)");
		TiApplication app = TiApplication.getInstance();
		ITiAppInfo info = app.getAppInfo();
		System.out.println("application: " + app.getClass().getName() + " - " + info.getId() + ", "
				+ info.getName() + " " + info.getVersion());
		SolsatoActivity activity = Robolectric.buildActivity(SolsatoActivity.class).setup().get();
		for (Map.Entry<String, Class<? extends KrollExternalModule>> module : KrollRuntime.getInstance().getExternalModules().entrySet()) {
			System.out.println("runtime module: " + module.getKey() + " -> " + module.getValue().getName());
		}
		for (KrollModuleInfo module : KrollModule.getCustomModuleInfoList()) {
			System.out.println("module info: " + module.getId() + " (" + module.getName() + " " + module.getVersion() + ")");
		}
		System.out.println("root activity: " + app.getRootActivity());
		System.out.println("current activity: " + app.getCurrentActivity() + ", resumed: " + (app.getCurrentActivity() == activity));
	}
}

/*
 * Starts the Android application by setting up the Titanium runtime in a fixed order. It calls the
 * framework's own onCreate, then installs the app info and the asset crypt helper. Next it builds
 * a V8 runtime, registers nine external modules on it, initializes KrollRuntime with it, and
 * attaches the stylesheet before postOnCreate. Only after that does it give each of the nine
 * modules its onAppCreate call and register that module's descriptive KrollModuleInfo, in the same
 * order the modules were added to the runtime.
 */
package com.solsato;

import facebook.FacebookBootstrap;
import facebook.TiFacebookModule;

import lazy.paper.LazyBootstrap;
import lazy.paper.LazyModule;
import lazy.plugin.LazypluginBootstrap;
import lazy.plugin.LazypluginModule;

import m9.analytics.M9analyticsBootstrap;
import m9.analytics.M9analyticsModule;
import m9.torvito.M9appziloBootstrap;
import m9.torvito.M9appziloModule;
import m9.googleplayservices.M9googleplayservicesBootstrap;
import m9.googleplayservices.M9googleplayservicesModule;
import m9.mopub.M9mopubBootstrap;
import m9.mopub.M9mopubModule;
import m9.notification.M9NotificationBootstrap;
import m9.notification.M9NotificationModule;
import m9.player.M9playerBootstrap;
import m9.player.M9playerModule;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiRootActivity;

public final class SolsatoApplication extends TiApplication 
{
	private static final String TAG = "SolsatoApplication";

	@Override
	public void onCreate() {
		super.onCreate();

		// The inherited appInfo field is filled here, ahead of postAppInfo and every later step,
		// so nothing that follows sees it unset.
		appInfo = new SolsatoAppInfo(this);

		postAppInfo();

		// The asset crypt helper is installed before any runtime exists, so the runtime set up
		// below is created with it already in place.
		KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());
		V8Runtime runtime = new V8Runtime();

		// Each call ties a module id to the bootstrap class the runtime uses for that module. For
		// example, LazyBootstrap is given under lazy.paper. These ids reappear as the second field
		// of the matching KrollModuleInfo below.
		runtime.addExternalModule("m9.torvito", M9appziloBootstrap.class);
		runtime.addExternalModule("facebook", FacebookBootstrap.class);
		runtime.addExternalModule("lazy.paper", LazyBootstrap.class);
		runtime.addExternalModule("m9.player", M9playerBootstrap.class);
		runtime.addExternalModule("m9.notification", M9NotificationBootstrap.class);
		runtime.addExternalModule("m9.mopub", M9mopubBootstrap.class);
		runtime.addExternalModule("m9.googleplayservices", M9googleplayservicesBootstrap.class);
		runtime.addExternalModule("lazy.plugin", LazypluginBootstrap.class);
		runtime.addExternalModule("m9.analytics", M9analyticsBootstrap.class);

		// All nine external modules are added before the runtime is handed to KrollRuntime.init. A
		// module added after this line would not be part of the set the runtime was initialized
		// with.
		KrollRuntime.init(this, runtime);

		// The stylesheet is assigned before postOnCreate, matching the order
		// ApplicationStylesheet's own comment describes.
		stylesheet = new ApplicationStylesheet();
		postOnCreate();

		M9appziloModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo(
		"m9appzilo",
		"m9.torvito",
		"16b637d8-ca65-4f42-aff4-d2d2db8fae49",
		"1.4.0",
		"My module",
		"Your Name",
		"Specify your license",
		"Copyright (c) 2015 by Your Company"
		));
		TiFacebookModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo(
		"Facebook",
		"facebook",
		"e4f7ac61-1ee7-44c5-bc27-fa6876e2dce9",
		"4.0.2",
		"facebook",
		"Alex Example and Sam Sample (Appcelerator)",
		"Apache License Version 2.0",
		"Copyright (c) 2014 by Alex Example, Copyright (c) 2009-2015 by Appcelerator"
		));
		LazyModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo(
		"lazy",
		"lazy.paper",
		"93bf74d3-4688-45f8-ac9e-5c370ad173b2",
		"1.5",
		"My module",
		"Your Name",
		"Specify your license",
		"Copyright (c) 2013 by Your Company"
		));
		M9playerModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo(
		"m9player",
		"m9.player",
		"9d9262ff-6f5c-485e-a357-0ce631d5e9a9",
		"2.1",
		"My module",
		"Modulehouse",
		"Specify your license",
		"2013"
		));
		M9NotificationModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo(
		"m9notification",
		"m9.notification",
		"634f5d20-5b92-445b-82c0-2064477ec0b1",
		"1.0",
		"My module",
		"Your Name",
		"Specify your license",
		"Copyright (c) 2013 by Your Company"
		));
		M9mopubModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo(
		"m9mopub",
		"m9.mopub",
		"11a00626-8586-476c-9436-f33ac0a655f8",
		"2.20",
		"My module",
		"Modulehouse",
		"Specify your license",
		"2013"
		));
		M9googleplayservicesModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo(
		"m9googleplayservices",
		"m9.googleplayservices",
		"d368ca56-573d-4980-b481-87d5b8855cfd",
		"2.6",
		"My module",
		"Your Name",
		"Specify your license",
		"Copyright (c) 2014 by Your Company"
		));
		LazypluginModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo(
		"lazyplugin",
		"lazy.plugin",
		"65666950-0c10-4345-bd3f-17e6fd080583",
		"1.0.2",
		"lazyplugin",
		"Examplesoft",
		"Specify your license",
		"Copyright (c) 2015 by Your Company"
		));
		// The last module in the sequence, matching the last addExternalModule call above.
		M9analyticsModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo(
		"m9analytics",
		"m9.analytics",
		"86976ced-4ac4-48e1-bb9a-9f74558951e3",
		"2.6",
		"My module",
		"Modulehouse",
		"Specify your license",
		"2013"
		));
	}

	/**
	 * The empty body replaces the inherited check with nothing, so the root activity verifies no
	 * custom modules at startup.
	 */
	@Override
	public void verifyCustomModules(TiRootActivity rootActivity) {
	}
}

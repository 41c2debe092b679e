package com.solsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SolsatoApplicationTest {

	private static final String[] MODULES = { "m9.torvito", "facebook", "lazy.paper", "m9.player", "m9.notification",
			"m9.mopub", "m9.googleplayservices", "lazy.plugin", "m9.analytics" };

	@Test
	public void appStartsWithEveryModuleAndTheRootActivityVerifiesThem() {
		TiApplication app = TiApplication.getInstance();
		assertTrue(app instanceof SolsatoApplication);
		assertEquals("com.solsato", app.getAppInfo().getId());
		assertTrue(app.getStylesheet() instanceof ApplicationStylesheet);
		assertTrue(KrollAssetHelper.getAssetCrypt() instanceof AssetCryptImpl);

		List<String> infoIds = new ArrayList<String>();
		for (KrollModuleInfo info : KrollModule.getCustomModuleInfoList()) infoIds.add(info.getId());
		assertEquals(new ArrayList<String>(KrollRuntime.getInstance().getExternalModules().keySet()), infoIds.subList(infoIds.size() - 9, infoIds.size()));
		assertEquals(java.util.Arrays.asList(MODULES), infoIds.subList(infoIds.size() - 9, infoIds.size()));

		SolsatoActivity activity = Robolectric.buildActivity(SolsatoActivity.class).setup().get();
		assertSame(activity, app.getRootActivity());
		assertSame(activity, app.getCurrentActivity());
	}
}

package m9.mopub;

import static host.Host.await;
import static host.Host.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.facebook.ads.NativeAdScrollView;
import com.mopub.mobileads.MoPubAdUnits;
import com.mopub.mobileads.MoPubView;
import com.solsato.SolsatoActivity;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MopubAdsTest {

	private ActivityController<SolsatoActivity> activity;
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() {
		// Registered units give banner, video (vast) and html ads. "unknown-unit" is left out so
		// that it fails with NO_FILL.
		MoPubAdUnits.register("banner-unit", "banner");
		MoPubAdUnits.register("video-unit", "vast");
		MoPubAdUnits.register("html-unit", "html");
		activity = Robolectric.buildActivity(SolsatoActivity.class).setup();
	}

	/**
	 * Pairs alternate key and value. Each listener drops "source" and "type" and logs the rest
	 * sorted by key, so the logged strings compare exactly.
	 */
	private <T extends KrollProxy> T create(T proxy, String... pairs) {
		KrollDict dict = new KrollDict();
		for (int i = 0; i < pairs.length; i += 2) dict.put(pairs[i], pairs[i + 1]);
		proxy.setActivity(activity.get());
		proxy.handleCreationDict(dict);
		for (final String event : new String[] { "loaded", "failed", "shown", "clicked", "dismissed", "expanded", "collapsed",
				"adsloaded", "adsfailedtoloadwitherror" }) {
			proxy.addEventListener(event, (thisObject, args) -> {
				KrollDict data = (KrollDict) args[0];
				data.remove("source");
				data.remove("type");
				return events.add(event + (data.isEmpty() ? "" : new java.util.TreeMap<String, Object>(data).toString()));
			});
		}
		return proxy;
	}

	@Test
	public void bannerLoadsAndRelaysItsEvents() {
		BannerAdProxy proxy = create(new BannerAdProxy(), "unitId", "banner-unit", "testing", "true");
		BannerAd banner = (BannerAd) proxy.getOrCreateView();
		MoPubView view = (MoPubView) banner.getNativeView();
		frames(10);
		view.performClick();
		banner.onBannerExpanded(view);
		banner.onBannerCollapsed(view);
		assertEquals("[loaded, clicked, expanded, collapsed]", events.toString());
		proxy.release();
		assertEquals(0, view.getChildCount());

		create(new BannerAdProxy(), "unitId", "unknown-unit").getOrCreateView();
		// This proxy has no listeners, so this load adds no event. The five events are the four
		// above plus the failure of "unknown-unit".
		new BannerAd(new BannerAdProxy()).onBannerLoaded(view);
		frames(10);
		assertEquals("failed{code=NO_FILL, description=No ads found.}", events.get(4));
		assertEquals(5, events.size());
	}

	@Test
	public void interstitialLoadsOnAndOffTheUiThreadShowsAndIsReleasedWithTheActivity() throws Exception {
		final InterstitialAdProxy proxy = create(new InterstitialAdProxy(), "unitId", "video-unit");
		assertFalse(proxy.isReady());
		proxy.loadAd();
		frames(10);
		assertTrue(proxy.isReady());
		proxy.showAd();
		proxy.onInterstitialClicked(null);
		proxy.onInterstitialDismissed(null);
		assertEquals("[loaded{isVideoAd=true}, shown, clicked, dismissed]", events.toString());

		events.clear();
		final InterstitialAdProxy html = create(new InterstitialAdProxy(), "unitId", "html-unit");
		// loadAd is called off the UI thread, and the loaded event still arrives; the await waits
		// for it.
		Thread worker = new Thread(html::loadAd);
		worker.start();
		worker.join();
		await(() -> !events.isEmpty());
		assertEquals("[loaded{isVideoAd=false}]", events.toString());

		// Destroying the activity releases both interstitials, so neither stays ready.
		activity.pause().stop().destroy();
		assertFalse(proxy.isReady());
		assertFalse(html.isReady());
	}

	@Test
	public void interstitialWithoutUnitFails() {
		create(new InterstitialAdProxy()).loadAd();
		frames(10);
		assertEquals("[failed{code=MISSING_AD_UNIT_ID, description=Unable to serve ad due to missing or invalid ad unit ID.}]", events.toString());
	}

	@Test
	public void facebookStripLoadsItsAdsOrReportsTheError() {
		// maxAds is an Integer and testDevices an array, which the String-only pairs of create
		// cannot carry, so the dict is passed afterwards.
		KrollDict dict = new KrollDict();
		dict.put("placementId", "123_456");
		dict.put("maxAds", 3);
		dict.put("type", M9mopubModule.HEIGHT_120);
		dict.put("testDevices", new Object[] { "device-hash" });
		FacebookHScrollAdProxy proxy = create(new FacebookHScrollAdProxy());
		proxy.handleCreationDict(dict);
		ViewGroup layout = (ViewGroup) proxy.getOrCreateView().getNativeView();
		frames(10);
		assertEquals("[adsloaded]", events.toString());
		NativeAdScrollView strip = (NativeAdScrollView) layout.getChildAt(0);
		// maxAds 3 gives three ads in the strip.
		assertEquals(3, ((ViewGroup) strip.getChildAt(0)).getChildCount());

		create(new FacebookHScrollAdProxy(), "placementId", "not-a-placement").getOrCreateView();
		frames(10);
		// Index 1, because the first strip's adsloaded is index 0.
		assertEquals("adsfailedtoloadwitherror{code=1001, error=Invalid placement id: not-a-placement}", events.get(1));

		try {
			// A missing placementId is only found when the view is made, not when the proxy is
			// created.
			create(new FacebookHScrollAdProxy()).getOrCreateView();
			throw new AssertionError("created without placementId");
		} catch (IllegalArgumentException e) {
			assertEquals("'placementId' is required", e.getMessage());
		}
	}

	@Test
	public void activityPauseAndResumeReachVungle() {
		M9mopubModule module = new M9mopubModule();
		module.onActivityPause();
		assertTrue(VunglePub.getInstance().isPaused());
		module.onActivityResume(activity.get());
		assertFalse(VunglePub.getInstance().isPaused());
	}
}

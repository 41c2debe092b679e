package com.torvito;

import static host.Host.await;
import static host.Host.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import com.torvito.info.AdUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import m9.torvito.PopUpAdProxy;

import org.appcelerator.kroll.KrollDict;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class TorvitoAdsTest {

	private AdServer server;
	private Activity activity;
	private final List<String> calls = new ArrayList<String>();
	private final AdListener listener = new AdListener() {
		public void onReceiveAd(Ad ad) {
			calls.add("received");
		}

		public void onFailedToReceiveAd(Ad ad, AdErrorCode errorCode) {
			calls.add("failed " + errorCode);
		}

		public void onPresentScreen(Ad ad) {
			calls.add("present");
		}

		public void onDismissScreen(Ad ad) {
			calls.add("dismiss");
		}

		public void onLeaveApplication(Ad ad) {
			calls.add("leave");
		}
	};

	@Before
	public void setUp() throws Exception {
		server = AdServer.start();
		server.registerSpace("6001", 6);
		server.registerSpace("1001", 1);
		server.registerSpace("2001", 2);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static WebViewClient client(WebView web) {
		return shadowOf(web).getWebViewClient();
	}

	private static String html(WebView web) {
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void bannerLoadsShowsOpensTrackingLinkAndCloses() throws Exception {
		BannerAdView banner = new BannerAdView(activity, "6001");
		banner.setAdListener(listener);
		banner.loadAd();
		final AdWebView web = (AdWebView) banner.getChildAt(0);
		await(() -> html(web) != null);
		assertTrue(html(web).contains("file://"));
		assertFalse(html(web).contains("/img/ad_"));
		assertFalse(banner.isReady());

		client(web).onPageFinished(web, "about:blank");
		banner.show();
		assertEquals("[received, present]", calls.toString());

		String tracking = "http://www.adhost.example/click/6001";
		assertTrue(client(web).shouldOverrideUrlLoading(web, tracking));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(tracking, opened.getDataString());

		assertTrue(client(web).shouldOverrideUrlLoading(web, "close://now"));
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertEquals("[received, present, leave, dismiss]", calls.toString());

		// the same banner loads again
		final Object first = shadowOf(web).getLastLoadDataWithBaseURL();
		banner.loadAd();
		await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != first);
		client(web).onPageFinished(web, "about:blank");
		assertEquals("received", calls.get(4));
	}

	@Test
	public void badSpaceIdReachesOnFailedToReceiveAd() throws Exception {
		BannerAdView banner = new BannerAdView(activity, "6999");
		banner.setAdListener(listener);
		banner.loadAd();
		await(() -> !calls.isEmpty());
		assertEquals("[failed [-1] Fail to load ads. Check if space id is valid.]", calls.toString());

		// a space of another type is refused the same way
		calls.clear();
		InterstitialAd interstitial = new InterstitialAd(activity, "6001");
		interstitial.setAdListener(listener);
		interstitial.loadAd();
		await(() -> !calls.isEmpty());
		assertTrue(calls.get(0).startsWith("failed [-1]"));
		assertFalse(interstitial.isReady());
	}

	@Test
	public void adWithoutImagesOrTrackingLink() {
		// a tap before any response opens nothing
		new BannerAdView(activity, "6001").showAds();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// an answer with no image links and no icon still reaches the listener
		List<AdResult> got = new ArrayList<AdResult>();
		AdResult result = new AdResult();
		result.status = 200;
		result.content = "{\"ad_type\":\"6\",\"ads\":\"<p>text only</p>\"}";
		result.init();
		new AdRequest(activity, got::add, 6).onPostExecute(result);
		assertEquals(1, got.size());
	}

	@Test
	public void interstitialShowsInItsActivityAndReportsThroughTheEventId() throws Exception {
		InterstitialAd interstitial = new InterstitialAd(activity, "1001");
		interstitial.setAdListener(listener);
		interstitial.loadAd();
		await(() -> !calls.isEmpty());
		assertEquals("[received]", calls.toString());
		assertTrue(interstitial.isReady());

		interstitial.show();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(InterstitialAdActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra("html").contains("close://now"));

		ActivityController<InterstitialAdActivity> controller = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup();
		AdWebView web = (AdWebView) ((ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(View.INVISIBLE, web.getVisibility());
		client(web).onPageFinished(web, "about:blank");
		assertEquals(View.VISIBLE, web.getVisibility());
		client(web).shouldOverrideUrlLoading(web, "http://www.adhost.example/click/1001");
		assertEquals("http://www.adhost.example/click/1001", shadowOf(controller.get()).getNextStartedActivity().getDataString());
		client(web).shouldOverrideUrlLoading(web, "close://now");
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertEquals("[received, present, leave, dismiss]", calls.toString());

		interstitial.loadAd();
		await(() -> calls.size() == 5);
		assertEquals("received", calls.get(4));
	}

	private static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	@Test
	public void popUpLoadsSnapsDragsExpandsShrinksAndCloses() throws Exception {
		PopUpAdProxy proxy = new PopUpAdProxy();
		proxy.setActivity(activity);
		KrollDict dict = new KrollDict();
		dict.put("spaceId", "2001");
		proxy.handleCreationDict(dict);
		proxy.loadAd();
		Intent start = shadowOf(activity).getNextStartedService();
		assertEquals(PopUpAdService.class.getName(), start.getComponent().getClassName());

		ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		final int base = windows.getViews().size();
		ServiceController<PopUpAdService> service = Robolectric.buildService(PopUpAdService.class, start).create().startCommand(0, 1);
		assertEquals(base + 1, windows.getViews().size());
		final PopUpAdView popup = (PopUpAdView) windows.getViews().get(base);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getLayoutParams();
		Point edge = popup.getEdgePoint(0, 0);
		assertEquals(edge.x, params.x);
		assertEquals(edge.y, params.y);

		await(() -> popup.getVisibility() == View.VISIBLE);
		assertTrue(html(findWeb(popup.getExtendedView())).contains("file://"));

		// drag left by 200 and down by 40 px, then let it spring back to the edge
		popup.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200));
		popup.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 240));
		int draggedX = params.x, draggedY = params.y;
		assertEquals(edge.x + 200, draggedX);
		assertEquals(edge.y - 40, draggedY);
		popup.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 240));
		frames(5000);
		Point snapped = popup.getEdgePoint(draggedX, draggedY);
		assertEquals(snapped.x, params.x);
		assertEquals(snapped.y, params.y);

		// a tap expands: the extended view springs to y = 0
		popup.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
		popup.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
		assertTrue(popup.isExpand());
		assertEquals(base + 2, windows.getViews().size());
		View extended = windows.getViews().get(base + 1);
		frames(5000);
		assertEquals(0, ((WindowManager.LayoutParams) extended.getLayoutParams()).y);

		// a tap on the extended view shrinks it
		extended.performClick();
		assertFalse(popup.isExpand());
		assertEquals(base + 1, windows.getViews().size());

		// expanded again, the back key closes the ad and stops the service
		popup.performClick();
		assertTrue(popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(PopUpAdService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertEquals(base, windows.getViews().size());

		proxy.destroy();
		assertEquals(PopUpAdService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
	}

	private static AdWebView findWeb(ViewGroup extended) {
		// the ads wrapper is brought to the front, over its shadow
		return (AdWebView) ((ViewGroup) extended.getChildAt(extended.getChildCount() - 1)).getChildAt(0);
	}

	@Test
	public void popUpEdgeSnapping() {
		PopUpAdView popup = new PopUpAdView(Robolectric.buildService(PopUpAdService.class).create().get(), "2001");
		Point screen = new Point();
		((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screen);
		int margin = 10, shadow = 3, shrinkWidth = 48 + 2 * margin, shrinkHeight = shrinkWidth + 14, height = screen.y - 25;
		// left half snaps to the left margin, right half to the right, y is clamped to the screen
		assertEquals(margin, popup.getEdgePoint(0, 100).x);
		assertEquals(screen.x - shrinkWidth - margin - shadow, popup.getEdgePoint(screen.x - 1, 100).x);
		assertEquals(100, popup.getEdgePoint(0, 100).y);
		assertEquals(margin, popup.getEdgePoint(0, -50).y);
		assertEquals(height - margin - shrinkHeight - shadow, popup.getEdgePoint(0, screen.y * 2).y);
	}

	@Test
	public void installReferrerIsStoredAndTrackedOncePerInstall() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "fid%3D42%26name%3A%3Abook%7Csize%3A%3A12");
		new TorvitoAdBroadcastReceiver().onReceive(app, referrer);
		assertEquals("fid=42&name::book|size::12", app.getSharedPreferences("TorvitoAdFile", 0).getString("referrer", null));

		Intent track = shadowOf(app).getNextStartedService();
		assertEquals(TorvitoAdTrackingService.class.getName(), track.getComponent().getClassName());
		final int before = server.getInstalls().size();
		ServiceController<TorvitoAdTrackingService> service = Robolectric.buildService(TorvitoAdTrackingService.class, track).create().startCommand(0, 1);
		await(() -> shadowOf(service.get()).isStoppedBySelf());
		assertEquals(before + 1, server.getInstalls().size());
		String posted = server.getInstalls().get(before);
		assertTrue(posted, posted.contains("app_id=com.solsato"));
		assertTrue(posted, posted.contains("referrer=fid%3D42%26name%3A%3Abook%7Csize%3A%3A12"));
		assertTrue(app.getSharedPreferences("TorvitoAdFile", 0).getBoolean("TORVITO_INSTALLED", false));

		// a second broadcast is ignored, and a second start of the service posts nothing
		new TorvitoAdBroadcastReceiver().onReceive(app, new Intent(referrer).putExtra("referrer", "fid%3D7%26name%3A%3Aother"));
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("fid=42&name::book|size::12", app.getSharedPreferences("TorvitoAdFile", 0).getString("referrer", null));
		AdUtils.deviceInfo = null;
		Robolectric.buildService(TorvitoAdTrackingService.class, track).create().startCommand(0, 2);
		await(AdUtils::isDeviceInfoReady);
		assertEquals(before + 1, server.getInstalls().size());
	}

	@Test
	public void referrerWithALiteralPercentSignIsKept() {
		Application app = RuntimeEnvironment.getApplication();
		new TorvitoAdBroadcastReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=web&deal::50%"));
		assertEquals("utm_source=web&deal::50%", app.getSharedPreferences("TorvitoAdFile", 0).getString("referrer", null));
		// the receivers it hands on to keep it too
		assertEquals("utm_source=web&deal::50%", app.getSharedPreferences("CampaignParamsFile", 0).getString("referrer", null));
		assertEquals("{\"deal\":\"50%\",\"utm_source\":\"web\"}", app.getSharedPreferences("fileDownload", 0).getString("fileDownload", null));
	}
}

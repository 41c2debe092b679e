package m9.analytics;

import static host.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.torvito.TorvitoAdBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lazy.plugin.DownloadBroadcastReceiver;
import lazy.plugin.LazypluginModule;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollFunction;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Static flags, the sent-hit list and the default uncaught-exception handler all outlive one test,
 * so each test resets what it reads or restores what it changes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferrerAnalyticsTest {

	private Application app;
	private final List<Object> delivered = new ArrayList<Object>();
	/**
	 * Records only the first argument of each call, which is the dict the module delivers.
	 */
	private final KrollFunction callback = (thisObject, args) -> delivered.add(args[0]);
	private List<Map<String, String>> hits;

	@Before
	public void setUp() {
		// The referrer tests read and assert on the same application's shared preferences.
		app = RuntimeEnvironment.getApplication();
		// Both flags are static, so a broadcast or init from an earlier test would otherwise make
		// the next test skip delivery.
		DownloadBroadcastReceiver.isReceived = false;
		LazypluginModule.isInit = false;
		// The hit list is live: later awaits poll its size while hits arrive. Clearing it drops
		// hits left by earlier tests.
		hits = GoogleAnalytics.getInstance(app).getSentHits();
		hits.clear();
	}

	private void installReferrer(String referrer) {
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
		new TorvitoAdBroadcastReceiver().onReceive(app, intent);
	}

	@Test
	public void referredFileIdIsReturnedOnce() {
		// The referrer arrives URL-encoded. It is stored decoded: %3D becomes "=", %26 "&", %3A
		// ":" and %7C "|".
		installReferrer("fid%3D42%26name%3A%3Abook%7Csize%3A%3A12");
		assertEquals("fid=42&name::book|size::12", app.getSharedPreferences("CampaignParamsFile", 0).getString("referrer", null));
		assertEquals("fid=42&name::book|size::12", CampaignTrackingReceiver.getCampaign());
		M9analyticsModule module = new M9analyticsModule();
		// The fid is handed out once; the second call gives "".
		assertEquals("42", module.getReferredFileId());
		assertEquals("", module.getReferredFileId());

		// an fid with no value gives "" and the referrer is still removed
		new CustomBroadcastReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "fid%3D%26utm_source%3Dweb"));
		assertEquals("", module.getReferredFileId());
		assertNull(app.getSharedPreferences("CampaignParamsFile", 0).getString("referrer", null));
	}

	@Test
	public void referrerBroadcastBeforeInitIsDeliveredByInitOnce() {
		// Custom parameters ride in one value as name::value pairs split by "|", so
		// file::book.pdf|size::12 becomes the keys file and size next to utm_source.
		installReferrer("utm_source%3Dmail%26file%3A%3Abook.pdf%7Csize%3A%3A12");
		assertTrue(DownloadBroadcastReceiver.isReceived);
		String stored = app.getSharedPreferences("fileDownload", 0).getString("fileDownload", null);
		assertTrue(stored, stored.contains("\"file\":\"book.pdf\"") && stored.contains("\"utm_source\":\"mail\""));
		// Until init supplies a callback, the referrer waits as JSON under "fileDownload".
		assertTrue(delivered.isEmpty());
		new LazypluginModule().init(callback);
		KrollDict map = (KrollDict) delivered.get(0);
		assertEquals("mail", map.get("utm_source"));
		assertEquals("book.pdf", map.get("file"));
		assertEquals("12", map.get("size"));
		// Delivery on init consumes the stored JSON.
		assertNull(app.getSharedPreferences("fileDownload", 0).getString("fileDownload", null));

		// a second referrer broadcast is ignored
		installReferrer("utm_source%3Dother%26file%3A%3Ax");
		// Still one delivery: the earlier broadcast set isReceived.
		assertEquals(1, delivered.size());
	}

	@Test
	public void referrerBroadcastAfterInitIsDeliveredAtOnce() {
		final List<Object> receivers = new ArrayList<Object>();
		LazypluginModule module = new LazypluginModule();
		// ArrayList.add returns true, so both lists get an entry. The first one lets the test
		// check which object the callback was called on.
		module.init((thisObject, args) -> receivers.add(thisObject) && delivered.add(args[0]));
		assertTrue(delivered.isEmpty());
		installReferrer("utm_source%3Dmail%26file%3A%3Abook.pdf");
		assertEquals(1, delivered.size());
		assertSame(module.getKrollObject(), receivers.get(0));
		assertEquals("book.pdf", ((KrollDict) delivered.get(0)).get("file"));
		// a referrer with no custom parameters
		assertEquals("{\"utm_source\":\"web\"}", LazypluginModule.stringToJSON("utm_source%3Dweb"));
	}

	private AnalyticsProxy analytics(KrollDict options) {
		AnalyticsProxy proxy = new AnalyticsProxy();
		// The proxy gets a set-up activity before handleCreationDict reads the options.
		proxy.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		proxy.handleCreationDict(options);
		return proxy;
	}

	/**
	 * Arguments alternate key and value. Keys must be Strings, and an odd count throws at pairs[i
	 * + 1].
	 */
	private static KrollDict dict(Object... pairs) {
		KrollDict dict = new KrollDict();
		for (int i = 0; i < pairs.length; i += 2) dict.put((String) pairs[i], pairs[i + 1]);
		return dict;
	}

	@Test
	public void analyticsSendsHitsAndReportsUncaughtExceptions() throws Exception {
		final List<Throwable> previous = new ArrayList<Throwable>();
		// This handler is installed first so the test can check that the exception reporter passes
		// crashes on to it and that destroy puts it back.
		Thread.UncaughtExceptionHandler handler = (thread, e) -> previous.add(e);
		Thread.setDefaultUncaughtExceptionHandler(handler);
		AnalyticsProxy proxy = analytics(dict("trackingId", "UA-1234-5", "logLevel", "verbose", "reportUncaughtExceptions", true));

		proxy.sendScreenView("Home");
		// Waiting for each count before the next send keeps the hits in call order, so each index
		// below belongs to one call.
		await(() -> hits.size() == 1);
		proxy.sendEvent(dict("category", "ui", "action", "tap", "label", "buy", "value", 2.9));
		await(() -> hits.size() == 2);
		proxy.sendEcommerce(dict("transactionId", "T1", "affiliation", "store", "revenue", 9.5, "tax", 1, "shipping", 2,
				"name", "book", "sku", "B1", "price", 9.5, "quantity", 1.5));
		// One ecommerce call gives two hits, a transaction and an item.
		await(() -> hits.size() == 4);
		proxy.sendTiming(dict("category", "load", "value", 120.7, "name", "start"));
		await(() -> hits.size() == 5);
		proxy.sendCampaignParams("utm_source=news&utm_campaign=spring");

		assertEquals("screenview Home UA-1234-5", hits.get(0).get("t") + " " + hits.get(0).get("cd") + " " + hits.get(0).get("tid"));
		// The event value 2.9 is sent as 2, and further down the quantity 1.5 is sent as 1 and the
		// timing 120.7 as 120. Revenue 9.5 stays 9.5.
		assertEquals("event ui tap buy 2", hits.get(1).get("t") + " " + hits.get(1).get("ec") + " " + hits.get(1).get("ea") + " " + hits.get(1).get("el") + " " + hits.get(1).get("ev"));
		assertEquals("transaction T1 9.5", hits.get(2).get("t") + " " + hits.get(2).get("ti") + " " + hits.get(2).get("tr"));
		assertEquals("item T1 book 1", hits.get(3).get("t") + " " + hits.get(3).get("ti") + " " + hits.get(3).get("in") + " " + hits.get(3).get("iq"));
		assertEquals("timing load 120 start", hits.get(4).get("t") + " " + hits.get(4).get("utc") + " " + hits.get(4).get("utt") + " " + hits.get(4).get("utv"));
		// The campaign query string becomes cs=news and cn=spring.
		assertEquals("news spring", hits.get(5).get("cs") + " " + hits.get(5).get("cn"));

		Thread.UncaughtExceptionHandler reporter = Thread.getDefaultUncaughtExceptionHandler();
		// reportUncaughtExceptions replaces the default handler with an ExceptionReporter that
		// wraps the one found there.
		assertTrue(reporter instanceof ExceptionReporter);
		IllegalStateException crash = new IllegalStateException("boom");
		reporter.uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, previous.get(0));

		proxy.destroy();
		assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
		proxy.sendScreenView("After");
		// 7 is the six hits above plus "After", so destroy restores the handler but does not stop
		// sending.
		assertEquals(7, hits.size());
		// a tracker made without exception reporting leaves the handler alone
		analytics(dict("trackingId", "UA-3")).destroy();
		assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
		// Cleared so a later test does not inherit the lambda handler.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void analyticsSendsNothingWithoutWhatItNeeds() throws Exception {
		// no trackingId: no tracker, nothing sent
		analytics(dict("dryRun", false)).sendScreenView("Home");
		// an event without category is not sent
		AnalyticsProxy proxy = analytics(dict("trackingId", "UA-1"));
		proxy.sendEvent(dict("action", "tap"));
		// a dry run sends nothing
		analytics(dict("trackingId", "UA-2", "dryRun", true)).sendCampaignParams("utm_source=x");
		// Dry run was set on the instance that getInstance returns, so it is switched off before
		// the one send expected to arrive.
		GoogleAnalytics.getInstance(app).setDryRun(false);
		proxy.sendScreenView("Last");
		await(() -> hits.size() == 1);
		// The sleep gives any late hit from the earlier sends time to appear before the count is
		// checked.
		Thread.sleep(100);
		assertEquals(1, hits.size());
		assertEquals("Last UA-1", hits.get(0).get("cd") + " " + hits.get(0).get("tid"));
	}
}

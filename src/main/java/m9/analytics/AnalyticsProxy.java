/*
 * Wraps a Google Analytics tracker as a Titanium proxy. handleCreationDict builds the tracker from
 * the creation options, the send methods turn option dictionaries into hits, and destroy drops the
 * tracker. The tracker field is the shared state: while it is null, because trackingId was
 * missing, no application was available or destroy ran, every send method returns without doing
 * anything. Most hits are sent on a new thread that holds a local copy of the tracker, but
 * sendCampaignParams and the ecommerce transaction hit go out on the calling thread.
 */
package m9.analytics;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.ItemBuilder;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;
import com.google.android.gms.analytics.HitBuilders.TimingBuilder;
import com.google.android.gms.analytics.HitBuilders.TransactionBuilder;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiContext;

public class AnalyticsProxy extends KrollProxy
{
	private static final String TAG = "M9analyticsModule";
	
	private GoogleAnalytics analytics;
	private Tracker tracker;
	/**
	 * Handler that was installed before the exception reporter was chained in; it is set only when
	 * reportUncaughtExceptions is true, and destroy puts it back.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	// Constructor
	public AnalyticsProxy() {
		super();
	}

	public AnalyticsProxy(TiContext tiContext) {
		this();
	}

	@Override
	public void handleCreationDict(KrollDict options) {
		super.handleCreationDict(options);

		// Without trackingId the tracker is never created, so every send method stays a no-op.
		if (!options.containsKey("trackingId")) {
			Log.e(TAG, "'trackingId' is required in startAnalytics()");
			return;
		}

		Application app = TiApplication.getInstance();
		if (app != null) {
			analytics = GoogleAnalytics.getInstance(app);

			String trackingId = options.getString("trackingId");
			if (options.containsKey("logLevel")) {
				String logLevel = options.getString("logLevel");
				// Any logLevel other than error, info or verbose, such as "debug", leaves the
				// level at WARNING.
				int newLogLevel = Logger.LogLevel.WARNING;
				if (logLevel.equals("error"))
					newLogLevel = Logger.LogLevel.ERROR;
				else if (logLevel.equals("info"))
					newLogLevel = Logger.LogLevel.INFO;
				else if (logLevel.equals("verbose"))
					newLogLevel = Logger.LogLevel.VERBOSE;
				analytics.getLogger().setLogLevel(newLogLevel);
			}

			tracker = analytics.newTracker(trackingId);
			
			// Auto activity tracking is applied only on API level 14 or above; on older devices
			// the option is ignored.
			if (options.containsKey("autoActivityTracking") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				analytics.enableAutoActivityReports(app);
				tracker.enableAutoActivityTracking(options.getBoolean("autoActivityTracking"));
			}
			
			if (options.containsKey("reportUncaughtExceptions") && options.getBoolean("reportUncaughtExceptions")) {
				// The previous handler is kept so that ExceptionReporter can pass exceptions on to
				// it and destroy can restore it.
				defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
				Thread.UncaughtExceptionHandler handler = new ExceptionReporter(
						tracker, defaultHandler, app);
					Thread.setDefaultUncaughtExceptionHandler(handler);
			}
			
			if (options.containsKey("dryRun"))
				analytics.setDryRun(options.getBoolean("dryRun"));
	
			// The screen name starts as the current activity's class name and stays that way until
			// sendScreenView changes it.
			tracker.setScreenName(getActivity().getClass().getName());
			
			analytics.setLocalDispatchPeriod(15);
		}
	}

	@Kroll.method
	public void sendScreenView(String screenName) {
		if (tracker != null) {
			// The name is set on the tracker rather than on the builder, so this hit and later
			// hits carry it until it is changed again.
			tracker.setScreenName(screenName);
			final Tracker tracker = this.tracker; // kept for the thread, as destroy may clear the field
			new Thread(new Runnable() {
				public void run() {
					tracker.send(new ScreenViewBuilder().build());
				}
			}).start();
		}
	}
	
	@Kroll.method
	public void sendCampaignParams(String params) {
		// Unlike the other send methods, this hit goes out on the calling thread, and its campaign
		// fields are parsed from params as a URL.
		if (tracker != null)
			tracker.send(new ScreenViewBuilder().setCampaignParamsFromUrl(params).build());
	}

	@Kroll.method
	public void sendEvent(KrollDict options) {
		if (tracker != null) {
			if (!options.containsKey("category") || !options.containsKey("action")) {
				Log.e(TAG, "'category' and 'action' are required in sendEvent()");
				return;
			}
			final EventBuilder eventBuilder = new EventBuilder();
			eventBuilder.setCategory(options.getString("category"));
			eventBuilder.setAction(options.getString("action"));
			if (options.containsKey("label"))
				eventBuilder.setLabel(options.getString("label"));
			// The value arrives as a double and is truncated toward zero, so 3.9 is sent as 3.
			if (options.containsKey("value"))
				eventBuilder.setValue(options.getDouble("value").longValue());

			final Tracker tracker = this.tracker;
			new Thread(new Runnable() {
				public void run() {
					tracker.send(eventBuilder.build());
				}
			}).start();
		}
	}

	@Kroll.method
	public void sendEcommerce(KrollDict options) {
		if (tracker != null) {
			if (!options.containsKey("transactionId") || !options.containsKey("affiliation")
					|| !options.containsKey("revenue") || !options.containsKey("tax") 
						|| !options.containsKey("shipping")) {
				Log.e(TAG, "'transactionId', 'affiliation', 'revenue', 'tax' and 'shipping' are required in sendEcommerce()");
				return;
			}
			{	// Send Transaction's attributes
				TransactionBuilder transactionBuilder = new TransactionBuilder();
				transactionBuilder.setTransactionId(options.getString("transactionId"));
				transactionBuilder.setAffiliation(options.getString("affiliation"));
				transactionBuilder.setRevenue(options.getDouble("revenue"));
				transactionBuilder.setTax(options.getDouble("tax"));
				transactionBuilder.setShipping(options.getDouble("shipping"));
				if (options.containsKey("currencyCode"))
					transactionBuilder.setCurrencyCode(options.getString("currencyCode"));

				// The transaction is sent synchronously and before the item keys are checked, so a
				// call that lacks the item keys still records the transaction but sends no item.
				tracker.send(transactionBuilder.build());
			}
			{	// Send Transaction's item(s)
				if (!options.containsKey("transactionId") || !options.containsKey("name")
						|| !options.containsKey("sku") || !options.containsKey("price")
							|| !options.containsKey("quantity")) {
					Log.e(TAG, "'transactionId', 'name', 'sku', 'price' and 'quantity' are required in sendEcommerce()");
					return;
				}
				final ItemBuilder itemBuilder = new ItemBuilder();
				itemBuilder.setTransactionId(options.getString("transactionId"));
				itemBuilder.setName(options.getString("name"));
				itemBuilder.setSku(options.getString("sku"));
				itemBuilder.setPrice(options.getDouble("price"));
				// Quantity is truncated to a long, so 2.7 is sent as 2.
				itemBuilder.setQuantity(options.getDouble("quantity").longValue());
				if (options.containsKey("category"))
					itemBuilder.setCategory(options.getString("category"));
				if (options.containsKey("currencyCode"))
					itemBuilder.setCurrencyCode(options.getString("currencyCode"));
				
				final Tracker tracker = this.tracker;
				new Thread(new Runnable() {
					public void run() {
						tracker.send(itemBuilder.build());
					}
				}).start();
			}
		}
	}
	
	@Kroll.method
	public void sendTiming(KrollDict options) {
		if (tracker != null) {
			if (!options.containsKey("category") || !options.containsKey("value")) {
				Log.e(TAG, "'category' and 'value' are required in sendTiming()");
				return;
			}
			final TimingBuilder timingBuilder = new TimingBuilder();
			timingBuilder.setCategory(options.getString("category"));
			// The value is truncated to a long in the same way as event values, so 120.8 is sent
			// as 120.
			timingBuilder.setValue(options.getDouble("value").longValue());
			// The caller's "name" key becomes the timing variable, not a label.
			if (options.containsKey("name"))
				timingBuilder.setVariable(options.getString("name"));
			if (options.containsKey("label"))
				timingBuilder.setLabel(options.getString("label"));

			final Tracker tracker = this.tracker;
			new Thread(new Runnable() {
				public void run() {
					tracker.send(timingBuilder.build());
				}
			}).start();
		}
	}

	@Kroll.method
	public void destroy() {
		if (tracker != null) {
			// The earlier handler is restored only when a non-null one was saved at creation.
			// Because everything sits under the tracker check, a second call to destroy does
			// nothing.
			if (defaultHandler != null) Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
			
			tracker = null;
			analytics = null;
		}
	}

}

/*
 * Wraps a NotificationCompat builder as a script object, so scripts can describe a notification
 * piece by piece and have it built on demand. Values arrive through the creation dict, which
 * handleCreationDict routes to the same setters that scripts can call later. Each setter writes
 * straight into the one shared builder. getNotification builds from whatever the builder holds at
 * that moment, and the notification module posts the result.
 */
package m9.notification;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Date;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiContext;
import org.appcelerator.titanium.util.TiConvert;
import org.appcelerator.titanium.util.TiUIHelper;

import ti.modules.titanium.android.PendingIntentProxy;
import ti.modules.titanium.android.RemoteViewsProxy;

public class NotificationProxy extends KrollProxy {
	
	private static final String TAG = "NotificationProxy";
	
	private int flags = Notification.FLAG_AUTO_CANCEL;
	
    /**
     * Holds every setting made so far and is the only state the setters share with
     * getNotification. init replaces it wholesale.
     */
    protected NotificationCompat.Builder mBuilder = null;
	
	public NotificationProxy() {
		init();
	}
	
	public NotificationProxy(TiContext tiContext) {
		this();
	}
	
	/**
	 * Builds a fresh builder; the constructor makes one and a creation dict starts another.
	 */
	private void init() {
		
	    Context c = getActivity();
	    if (c == null) {
	        // no activity attached, fall back to the application context
	        c = TiApplication.getInstance().getApplicationContext();
	    }
		
		mBuilder = new NotificationCompat.Builder(c);
		// Auto-cancel is on by default, so a tapped notification is dismissed unless setFlags
		// turns this off.
		mBuilder.setAutoCancel(true);
	}
	
	@Override
	public void handleCreationDict(KrollDict d) {
		super.handleCreationDict(d);
		if (d != null) {
			// Rebuilding here drops anything set before the dict arrived, so dict values land on a
			// blank builder in the order below. For example, flags runs after icon and can undo
			// the default auto-cancel.
			init();
			if (d.containsKey("icon")) {
				setIcon(d.get("icon"));
			}
			if (d.containsKey("flags")) {
			    setFlags(TiConvert.toInt(d, "flags"));
			}
			if (d.containsKey("contentTitle")) {
			    setContentTitle(TiConvert.toString(d, "contentTitle"));
			}
			if (d.containsKey("contentText")) {
			    setContentText(TiConvert.toString(d, "contentText"));
			}
			if (d.containsKey("tickerText")) {
			    setTickerText(TiConvert.toString(d, "tickerText"));
			}
			if (d.containsKey("when")) {
			    setWhen(d.get("when"));
			}
            if (d.containsKey("defaults")) {
                setDefaults(TiConvert.toInt(d, "defaults"));
            }
            // Lights are applied only when all three keys are present. If any one is missing, none
            // of them is set.
            if (d.containsKey("ledARGB") && d.containsKey("ledOnMS") && d.containsKey("ledOffMS")) {
                setLights(TiConvert.toInt(d, "ledARGB"), TiConvert.toInt(d, "ledOnMS"), TiConvert.toInt(d, "ledOffMS"));
            }
            if (d.containsKey("number")) {
                setNumber(TiConvert.toInt(d, "number"));
            }
            if (d.containsKey("sound")) {
                setSound(TiConvert.toString(d, "sound"));
            }
            if (d.containsKey("vibratePattern")) {
                setVibratePattern((Object[])d.get("vibratePattern"));
            }
            if (d.containsKey("contentView")) {
                setContentView((RemoteViewsProxy)d.get("contentView"));
            }
            if (d.containsKey("contentIntent")) {
                setContentIntent((PendingIntentProxy)d.get("contentIntent"));
            }

		}
	}

	/**
	 * A number is used as a resource id as it stands. Anything else becomes a string, goes through
	 * resolveUrl and is looked up as a resource. A result of 0 means nothing was found, and the
	 * builder's current icon stays unchanged, so an icon of 0 is dropped without a warning.
	 */
	@Kroll.method
    public void setIcon(final Object icon) {
	    int resourceId;
        if (icon instanceof Number) {
            resourceId = ((Number) icon).intValue();
        } else {
            String iconUrl = TiConvert.toString(icon);
            String iconFullUrl = resolveUrl(null, iconUrl);
            resourceId = TiUIHelper.getResourceId(iconFullUrl);
            if (resourceId == 0) {
                Log.w(TAG, "No image found for " + iconUrl);
            }
        }
        if (resourceId != 0) {
            mBuilder.setSmallIcon(resourceId);
        }
    }

    @Kroll.method
    public void setFlags(final int flag) {
        // Only single flag values match. A combined mask such as FLAG_ONGOING_EVENT|FLAG_NO_CLEAR
        // equals neither case and lands in default, which clears ongoing and restores auto-cancel.
        switch (flag) { 
            case Notification.FLAG_ONGOING_EVENT:
            case Notification.FLAG_NO_CLEAR:
                mBuilder.setOngoing(true);
                mBuilder.setAutoCancel(false);
                break;
            // FLAG_ONLY_ALERT_ONCE falls through into default. Besides alerting once, it also
            // resets ongoing to false and auto-cancel to true.
            case Notification.FLAG_ONLY_ALERT_ONCE:
                mBuilder.setOnlyAlertOnce(true);
            default:
                mBuilder.setOngoing(false);
                mBuilder.setAutoCancel(true);
                break;
        }
    }

	@Kroll.method
    public void setContentText(String contentText) {
        mBuilder.setContentText(contentText);
    }

	@Kroll.method
    public void setContentTitle(String contentTitle) {
        mBuilder.setContentTitle(contentTitle);
    }

	@Kroll.method
    public void setTickerText(String tickerText) {
        mBuilder.setTicker(tickerText);
    }

	/**
	 * A Date gives its epoch milliseconds. Any other value is read as a number and truncated to
	 * long, so 1500000000000.9 becomes 1500000000000.
	 */
	@Kroll.method
    public void setWhen(Object when) {
        if (when instanceof Date) {
            mBuilder.setWhen(((Date) when).getTime());
        } else {
            mBuilder.setWhen((long) TiConvert.toDouble(when));
        }
    }

	@Kroll.method
    public void setContentView(RemoteViewsProxy contentView) {
        // The RemoteViews replace the standard layout. A null contentView throws here, and a null
        // contentIntent throws in the same way below.
        mBuilder.setContent(contentView.getRemoteViews());
    }

	@Kroll.method
    public void setContentIntent(PendingIntentProxy contentIntent) {
        mBuilder.setContentIntent(contentIntent.getPendingIntent());
    }

	@Kroll.method
    public void setDefaults(final int defaults) {
        mBuilder.setDefaults(defaults);
    }

	@Kroll.method
    public void setLights(final int ledARGB, final int ledOnMS, final int ledOffMS) {
        mBuilder.setLights(ledARGB, ledOnMS, ledOffMS);
    }

	@Kroll.method
    public void setNumber(final int number) {
        mBuilder.setNumber(number);
    }

	@Kroll.method
    public void setSound(String url) {
        // The URL passes through resolveUrl, and the resulting string is parsed as the sound's
        // Uri.
        mBuilder.setSound(Uri.parse(resolveUrl(null, url)));
    }

	@Kroll.method
    public void setVibratePattern(Object[] pattern) {
        if (pattern != null) {
            // Each entry is read as a double and truncated to long milliseconds, so [0, 250.8,
            // 100] becomes {0, 250, 100}. A null pattern leaves the vibration unchanged.
            long[] vibrate = new long[pattern.length];
            for (int i = 0; i < pattern.length; i++) {
                vibrate[i] = (long) TiConvert.toDouble(pattern[i]);
            }
            mBuilder.setVibrate(vibrate);
        }
    }
	
    @Kroll.method
    public void setProgress(int max, int progress, boolean indeterminate) {
        mBuilder.setProgress(max, progress, indeterminate);
    }

	@Kroll.getProperty 
	public Notification getNotification() {
        // Builds a new Notification from the builder's current settings on every read, so setters
        // called after one read show up in the next.
        return mBuilder.build();
    }
}

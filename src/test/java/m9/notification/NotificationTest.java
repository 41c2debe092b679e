package m9.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solsato.R;
import com.solsato.SolsatoActivity;

import org.appcelerator.kroll.KrollDict;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import ti.modules.titanium.android.PendingIntentProxy;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	/**
	 * Arguments alternate key and value, and keys must be Strings.
	 */
	private static NotificationProxy proxy(Object... pairs) {
		KrollDict dict = new KrollDict();
		for (int i = 0; i < pairs.length; i += 2) dict.put((String) pairs[i], pairs[i + 1]);
		NotificationProxy proxy = new NotificationProxy();
		proxy.handleCreationDict(dict);
		return proxy;
	}

	@Test
	public void notificationIsPostedReplacedAndCancelled() {
		Context app = RuntimeEnvironment.getApplication();
		PendingIntent open = PendingIntent.getActivity(app, 0, new Intent(app, SolsatoActivity.class), PendingIntent.FLAG_IMMUTABLE);
		M9NotificationModule module = new M9NotificationModule();
		ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		module.notify(7, proxy("icon", R.drawable.appicon, "contentTitle", "Download", "contentText", "book.pdf",
				"contentIntent", new PendingIntentProxy(open), "number", 3, "when", 1.5e12));
		Notification posted = manager.getNotification(7);
		assertEquals("Download", shadowOf(posted).getContentTitle());
		assertEquals("book.pdf", shadowOf(posted).getContentText());
		assertSame(open, posted.contentIntent);
		assertEquals(3, posted.number);
		assertEquals(1500000000000L, posted.when);
		// Auto-cancel is set when no flags are given.
		assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		// The same id 7 replaces the earlier notification, so there are two in all after id 8. The
		// icon is given here by file name rather than resource id.
		module.notify(7, proxy("icon", "appicon.png", "contentTitle", "Done"));
		module.notify(8, proxy("icon", R.drawable.appicon, "contentTitle", "Other"));
		assertEquals(2, manager.size());
		assertEquals("Done", shadowOf(manager.getNotification(7)).getContentTitle());

		module.cancel(7);
		assertNull(manager.getNotification(7));
		assertEquals(1, manager.size());
		module.cancelAll();
		assertEquals(0, manager.size());
	}

	@Test
	public void iconIsLookedUpAmongTheAppsDrawablesAndFlagsSetOngoing() {
		// A name with no matching drawable leaves no small icon.
		assertNull(proxy("icon", "missing.png").getNotification().getSmallIcon());

		Notification ongoing = proxy("icon", R.drawable.appicon, "flags", Notification.FLAG_ONGOING_EVENT).getNotification();
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Explicit flags replace the default auto-cancel.
		assertEquals(0, ongoing.flags & Notification.FLAG_AUTO_CANCEL);
		Notification once = proxy("icon", R.drawable.appicon, "flags", Notification.FLAG_ONLY_ALERT_ONCE).getNotification();
		assertTrue((once.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);

		// a proxy made without a creation dict takes its setters
		NotificationProxy bare = new NotificationProxy();
		bare.setContentTitle("Plain");
		assertEquals("Plain", shadowOf(bare.getNotification()).getContentTitle());
	}
}

/*
 * Exposes script-callable methods that post and remove Android notifications through the system
 * NotificationManager, taking each Notification from a NotificationProxy. Each call looks the
 * manager up again from the application instance, and the module holds no state of its own.
 */
package m9.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

@Kroll.module
public class M9NotificationModule extends KrollModule {

	private static final String TAG = "NotificationModule";

	public static void onAppCreate(TiApplication app) {
		Log.d(TAG, "inside onAppCreate");
	}

	private NotificationManager getManager() {
		return (NotificationManager) TiApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * A null proxy is ignored. Posting again with an id that is already shown replaces that
	 * notification, because the manager keys notifications by id.
	 */
	@Kroll.method
	public void notify(int id, NotificationProxy notificationProxy) {
		Log.d(TAG, "notify:" + id);
		if (notificationProxy != null) {
			Notification notification = notificationProxy.getNotification();
			getManager().notify(id, notification);
		}
	}

	@Kroll.method
	public void cancel(int id) {
		Log.d(TAG, "cancel:" + id);
		getManager().cancel(id);
		
	}

	@Kroll.method
	public void cancelAll() {
		Log.d(TAG, "cancelAll");
		getManager().cancelAll();
		
	}
}

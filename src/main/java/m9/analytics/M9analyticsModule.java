/*
 * Gives JavaScript a one-shot read of the file id in the install referrer that
 * CustomBroadcastReceiver stored in shared preferences. getReferredFileId splits the stored
 * referrer into key=value pairs, returns the first fid value and then deletes the stored referrer,
 * so a later call returns an empty string.
 */
package m9.analytics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

@Kroll.module
public class M9analyticsModule extends KrollModule
{
	private static final String TAG = "M9analyticsModule";
	private static final String FILE_ID_PARAM = "fid";

	// Constructor
	public M9analyticsModule() {
		super();
	}

	public static void onAppCreate(TiApplication app) {
		Log.d(TAG, "inside onAppCreate");
	}

	@Kroll.method
	public String getReferredFileId() {
		String fileId = "";
		Application app = TiApplication.getInstance();
		if (app != null) {
			SharedPreferences sharedPref = app.getSharedPreferences(CustomBroadcastReceiver.CAMPAIGN_PARAMS_FILE, 
					Context.MODE_PRIVATE);
			String referrer = sharedPref.getString(CustomBroadcastReceiver.CAMPAIGN_PARAMS_KEY, "");
			Log.d(TAG, "referrer from SharedPref " + referrer);
			// With nothing stored, the referrer is empty, the split yields one empty pair and no
			// match, and "" is returned. For example, "utm_source=x&fid=42" gives "42".
			String[] params = referrer.split("&");
			for (String param : params) {
				String[] pair = param.split("=");
				if (pair[0].equals(FILE_ID_PARAM)) {
					// Only the first "fid" pair counts; one with no value gives "".
					fileId = pair.length > 1 ? pair[1] : "";
					break;
				}
			}
			// Remove the "referrer" after read
			SharedPreferences.Editor editor = sharedPref.edit();
			// The referrer is removed even when no fid pair was found.
			editor.remove(CustomBroadcastReceiver.CAMPAIGN_PARAMS_KEY);
			editor.commit();
		}
		return fileId;
	}
}

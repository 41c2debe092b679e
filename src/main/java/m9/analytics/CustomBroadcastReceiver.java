package m9.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

/**
 * Catches the install referrer, stores it decoded, then forwards the intent to other receivers.
 */
public class CustomBroadcastReceiver extends BroadcastReceiver {
	public static final String CAMPAIGN_PARAMS_FILE = "CampaignParamsFile";
	public static final String CAMPAIGN_PARAMS_KEY = "referrer";
	
	private static final String TAG = "M9analyticsModule";
    
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra(CAMPAIGN_PARAMS_KEY);
		Log.d(TAG, "referrer from getStringExtra: " + referrer);
		// Only an install referrer with a referrer extra is saved; other intents are still
		// forwarded below.
		if (referrer != null && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
			SharedPreferences sharedPref = context.getSharedPreferences(CAMPAIGN_PARAMS_FILE, 
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();

			// Get Play's referrer
			Uri uri = intent.getData();
			// A data URI path, when present, takes precedence over the extra.
			if (uri != null) {
				String path = uri.getPath();
				if (path != null) {
					referrer = path;
					Log.d(TAG, "referrer from intent.data.path: " + referrer);
				}
			}
			// Fix '+' sign
			referrer = fixReferrer(referrer);
			// Save into intent to use with com.google.android.gms.analytics.CampaignTrackingReceiver
			// and save into SharedPreferences to use with library's Fid call
			intent.putExtra(CAMPAIGN_PARAMS_KEY, referrer);
			editor.putString(CAMPAIGN_PARAMS_KEY, referrer);
			editor.commit();
		}
		// GA Android SDK Broadcast Receiver, this will forward the broadcast
        // to the Google Analytics SDK for processing.
        new CampaignTrackingReceiver().onReceive(context, intent);
        
        // Tapstream library's ReferrerReceiver is invoked via reflection
        try {
        	Class<?> clazz = Class.forName("com.tapstream.sdk.ReferrerReceiver");
            Method method = clazz.getMethod("onReceive", Context.class, Intent.class);
            // Any failure, including the class being absent, is logged and ignored.
            Object receiver = clazz.newInstance();
            method.invoke(receiver, context, intent);
        } catch (Exception ex) {
			// Tapstream library not available
        	Log.w(TAG, ex.getMessage());
        }
	}

	/**
	 * Decodes while keeping literal '+' signs: "a+b%3D1" becomes "a+b=1" rather than "a b=1".
	 */
	private String fixReferrer(String referrer) {
		try {
			referrer = URLDecoder.decode(referrer.replace("+", "%2B"), "UTF-8")
					.replace("%2B", "+");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		return referrer;
	}
}

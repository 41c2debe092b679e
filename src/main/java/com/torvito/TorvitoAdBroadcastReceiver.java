package com.torvito;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * Handles the install-referrer broadcast once per install. It stores the referrer, starts the
 * tracking service and passes the same intent on to this app's other referrer receivers.
 */
public class TorvitoAdBroadcastReceiver extends  BroadcastReceiver{

	private static final String TAG = "[TorviTo]TorvitoAdBroadcastReceiver";
	public static final String RECEIVER_FILE = "TorvitoAdFile"; 
	public static final String RECEIVER_KEY = "referrer";
	public static final String INSTALL_REFERRER_FILE = "TorvitoInstallReferrer";
    public static final String INSTALL_REFERRER_KEY = "install_referrer";
    	
	public TorvitoAdBroadcastReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            return;
        }
		// The flag is committed before any other work, so repeated broadcasts return early even if
		// later steps fail.
		SharedPreferences sharedPrefInstallReferrer = context.getSharedPreferences(
				INSTALL_REFERRER_FILE, Context.MODE_PRIVATE);
		boolean intent_received = sharedPrefInstallReferrer.getBoolean(INSTALL_REFERRER_KEY, false);
		if(intent_received)return;
		SharedPreferences.Editor editor = sharedPrefInstallReferrer.edit();
		editor.putBoolean(INSTALL_REFERRER_KEY, true);
		editor.commit();
		String referrer = intent.getStringExtra("referrer");
		Log.d(TAG,"referrer from getStringExtra: " + referrer);
		if(referrer != null){
			SharedPreferences sharedPref = context.getSharedPreferences(
					RECEIVER_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor adEditor = sharedPref.edit();
			// When the intent carries a data path, it takes precedence over the referrer extra.
			Uri data = intent.getData();
			if(data != null){
				String cache = data.getPath();
				if( cache != null ){
					referrer = cache;
					Log.d(TAG,"referrer from intent.data.path:" + referrer);
				}
			}
			referrer = fixReferrer(referrer);
			// The decoded referrer is also put on the intent, so forwarded receivers see it under
			// RECEIVER_FILE.
			intent.putExtra(RECEIVER_FILE, referrer);
			adEditor.putString(RECEIVER_KEY, referrer);
			adEditor.commit();
		}
		//load service
		context.startService(new Intent(context, TorvitoAdTrackingService.class));
		//broadcast to other receiver
		Intent it = new Intent("com.android.vending.INSTALL_REFERRER");
        // Limited to this app's own package, and this class is skipped below so forwarding cannot
        // recurse.
        it.setPackage(context.getApplicationContext().getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(it, PackageManager.GET_INTENT_FILTERS);
        for (ResolveInfo resolveInfo : receivers) {
            try {
                Class<?> clazz = Class.forName(resolveInfo.activityInfo.name);
                if (!getClass().equals(clazz)) {
                    // Each receiver is built through its no-arg constructor and called directly
                    // with the same context and intent.
                    BroadcastReceiver br = (BroadcastReceiver) clazz.newInstance();
                    if(br != null){
                    	br.onReceive(context, intent);
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
	}
	
	private String fixReferrer(String referrer){
		try {
			// "+" is protected as "%2B" so decoding keeps it instead of turning it into a space.
			// For example, "a+b%3Dc" becomes "a+b=c". On malformed escapes, the input is returned
			// unchanged.
			referrer = URLDecoder.decode(referrer.replace("+", "%2B"), "UTF-8").replace("%2B", "+");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		return referrer;
	}

}

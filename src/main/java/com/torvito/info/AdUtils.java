package com.torvito.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;

public class AdUtils {
    private final static String TAG = "[TorviTo.info]AdUtils";
    /**
     * Static, so all instances share the last result, which stays null until some request's task
     * has posted back.
     */
    public static DeviceInfo deviceInfo = null;

    public void request(Context context){
        UtilsAsyncTask deviceInfoTask = new UtilsAsyncTask(){
            @Override
            public void onPostExecute(DeviceInfo deviceInfo) {
                Log.d(TAG, "onPostExecute, deviceInfo");
                // Stored before onload() runs, so an override of onload() finds
                // isDeviceInfoReady() true.
                AdUtils.deviceInfo = deviceInfo;
                onload();
            }
        };

        deviceInfoTask.execute(context);
    }

    /**
     * Empty hook for subclasses, called after each completed request.
     */
    public void onload(){};

    public static boolean isDeviceInfoReady(){
        return (deviceInfo != null);
    }

    public static DeviceInfo getDeviceInfo(){
        return deviceInfo;
    }

    public static String getAndroidVersion(Context context) {
        String ret = null;
        try {
            ret = Build.VERSION.RELEASE;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Id / Tracker of the application.
     * @param context Context of the application
     * @return The application ID or null if can't be obtained
     */
    public static String getAppId(Context context) {
        String ret = null;
        try {
            ret = context.getApplicationContext().getPackageName();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * The IMEI code / DeviceId.
     * @param context Context of the application
     * @return The IMEI or null if can't be obtained
     */
    public static String getIMEI(Context context) {
        String ret = null;
        try {
            TelephonyManager tlpmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ret = tlpmgr.getDeviceId();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * The unique device ID of the device is returned as the UDID.
     * @param context Context of the application
     * @return The UDID or null if can't be obtained
     */
    public static String getUDID(Context context) {
        String ret = null;
        try {
            ret = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Advertising ID.
     * @param context Context of the application
     * @return The resolved value or null if can't be obtained
     */
    public static String getAdvertisingId(Context context) {
        String ret = null;
        try {
            // Throws when the Play services class is absent at runtime, so the catch below returns
            // null.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            ret = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (NoSuchMethodError e) {
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * The list of installed application (identified as well for the current app's ID).
     * @param context Context of the application
     * @return List of installed application's packages
     */
    public static List<String> getInstalledApplication(Context context) {
        // Installed packages
        List<String> appsList = new ArrayList<String>();
        try {
            Context applicationContext = context.getApplicationContext();
            List<ApplicationInfo> lists = applicationContext.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            // On any failure the list keeps whatever was added before it, possibly nothing.
            for (int i = 0; i < lists.size(); i++) {
                appsList.add(lists.get(i).packageName);
            }
        } catch (Exception e) {
        }

        // Current package
        String myid = getAppId(context);
        // The indexOf check stops the app's own package from being listed twice. It is added even
        // when the package query failed.
        if (myid != null && appsList.indexOf(myid) == -1) {
            appsList.add(myid);
        }

        return appsList;
    }
    /**
     * Get the referrer
     * @param context Context of the application
     * @return referrer
     */
    public static String getReferrer(Context context) {
        String referrer;
        SharedPreferences torvitoReferrer;
        torvitoReferrer= context.getSharedPreferences("TorvitoAdFile", Context.MODE_PRIVATE);
        // Gives an empty string, never null, when no referrer has been saved.
        referrer = torvitoReferrer.getString("referrer", "");
        Log.d(TAG,"Referrer:"+referrer);
        return referrer;

    }
}

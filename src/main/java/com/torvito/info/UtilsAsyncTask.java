package com.torvito.info;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Collects a DeviceInfo from AdUtils' getters off the main thread; the caller's onPostExecute
 * receives it.
 */
public class UtilsAsyncTask extends AsyncTask<Context, Void, DeviceInfo> {

    @Override
    protected DeviceInfo doInBackground(Context... contexts) {
        Context context = contexts[0];
        DeviceInfo info = new DeviceInfo();
        info.androidVersion = AdUtils.getAndroidVersion(context);
        info.appId = AdUtils.getAppId(context);
        info.imei = AdUtils.getIMEI(context);
        info.udid = AdUtils.getUDID(context);
        info.advertisingId = AdUtils.getAdvertisingId(context);
        info.referrer = AdUtils.getReferrer(context);
        info.installedApplications = AdUtils.getInstalledApplication(context);
        return info;
    }
}

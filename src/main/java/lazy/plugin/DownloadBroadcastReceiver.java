package lazy.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.appcelerator.kroll.common.Log;

/**
 * Stores the install referrer as JSON for LazypluginModule.downloadFile, which delivers it to the
 * init callback: at once when init has run, else from init.
 */
public class DownloadBroadcastReceiver extends BroadcastReceiver {

    private static final String LCAT = "DownloadBroadcastReceiver";
    public static boolean isReceived = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.d(LCAT, "referrer: " + referrer);
        if (referrer == null || !"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) return;
        String json = LazypluginModule.stringToJSON(referrer);
        context.getSharedPreferences("fileDownload", Context.MODE_PRIVATE).edit().putString("fileDownload", json).commit();
        isReceived = true;
        if (LazypluginModule.isInit)
            LazypluginModule.downloadFile();
    }
}

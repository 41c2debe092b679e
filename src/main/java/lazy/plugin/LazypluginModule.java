package lazy.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

@Kroll.module
public class LazypluginModule extends KrollModule {

    private static Context context;
    private static final String LCAT = "LazypluginModule";
    private static LazypluginModule instance;
    private static KrollFunction callback;
    public static boolean isInit = false;

    // -----------------------------------------------------------------------------------------
    // Attributes and methods for the Module Lifecycle and initialization.
    public LazypluginModule() {
        super();

        // Keep the instance so static methods can call back into the Titanium layer
        instance = LazypluginModule.this;
    }

    public static void onAppCreate(TiApplication app) {
        Log.d(LCAT, "inside onAppCreate");
        context = app.getBaseContext();
    }

    /**
     * Delivers the stored download map to the callback once, then clears it; does nothing until
     * init has set a callback.
     */
    public static void downloadFile() {
        if (callback != null) {
            KrollDict result = new KrollDict();
            // Throws if onAppCreate has not run, since context stays null until then.
            SharedPreferences prefs = context.getSharedPreferences("fileDownload", Context.MODE_PRIVATE);
            // An empty stored value parses to null in Gson, so the callback then gets an empty
            // dictionary.
            String storedHashMapString = prefs.getString("fileDownload", "");
            // remove stored fileName after read from SharedPref
            prefs.edit().remove("fileDownload").commit();
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            Gson gson = new Gson();
            HashMap<String, String> map = gson.fromJson(storedHashMapString, type);
            if (map != null) {
                for (Map.Entry<String, String> entry: map.entrySet()) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
            callback.call(instance.getKrollObject(), new Object[] { result });
        }
    }

    /**
     * Registers the callback and flushes any broadcast that arrived before it.
     */
    @Kroll.method
    public void init(KrollFunction func) {
        Log.d(LCAT, "install referrer init");
        callback = func;
        isInit = true;
        // If the broadcast was received before init was called, downloadFile did not run from onReceive
        // so it runs here, where the callback first arrives
        if (DownloadBroadcastReceiver.isReceived)
            downloadFile();
    }

    /**
     * Turns "utm_source=x&k1::v1|k2::v2" into JSON {"utm_source":"x","k1":"v1","k2":"v2"}.
     */
    public static String stringToJSON(String referrer) {
        Log.d(LCAT, "toJSON:" + referrer);
        try {
            referrer = URLDecoder.decode(referrer, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<String, String>();
        // The first "&" part must hold "key=value"; without "=" the [1] index throws.
        String[] referrer_arrays = referrer.split("&");
        int index_separate_referrer = referrer.indexOf('&');
    
        // save utm_source to map
        map.put(referrer_arrays[0].split("=")[0], referrer_arrays[0].split("=")[1]); 

        // save customer parameters using format keyString1::valueString1|keyString2::valueString2|...
        String str_customer = referrer.substring(index_separate_referrer + 1);
        // Each "|" part must contain "::" or the [1] index throws; with no "&" there are none.
        String[] splits_customer = str_customer.split("\\|");
        for (int i = 0; index_separate_referrer >= 0 && i < splits_customer.length; i++)
            map.put(splits_customer[i].split("::")[0], splits_customer[i].split("::")[1]);
      
        Gson gson = new Gson();    
        return gson.toJson(map);
    }
}

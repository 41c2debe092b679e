/*
 * Titanium proxy that starts and stops the PopUpAdService Android service. The creation
 * dictionary's spaceId is written into the service's static spaceId field. loadAd starts the
 * service from the last activity the proxy was bound to, and destroy stops it. Its lifecycle
 * callbacks only log.
 */
package m9.torvito;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.torvito.PopUpAdService;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.TiContext;
import org.appcelerator.titanium.TiLifecycle;

public class PopUpAdProxy extends KrollProxy implements TiLifecycle.OnLifecycleEvent {

	private static String TAG = "PopUpBannerManager";
	Activity lastActivity;
	String id;
	
	// Constructor
	public PopUpAdProxy() {
		super();
		
	}
	
	// Constructor
	public PopUpAdProxy(TiContext tiContext) {
		this();
	}
	
    @Override
    protected void initActivity(Activity activity) {
        super.initActivity(activity);
        if (activity != null) {
        	// Keeps the most recent non-null activity, so loadAd and destroy still have a context
        	// when the proxy later has none.
        	lastActivity = activity;
        }
    }
    
    @Override
    public void handleCreationDict(KrollDict dict){
    	super.handleCreationDict(dict);
        id = dict.getString("spaceId");
        // A missing spaceId leaves the service's static value untouched, so a value set by an
        // earlier proxy carries over.
        if (id != null) {
        	PopUpAdService.spaceId = id;
        }
    	
    }
    	
    @Kroll.method public void loadAd(){
    	// Before any activity is bound loadAd does nothing; if the service is already running,
    	// Android delivers another start request to it instead of creating a second instance.
    	if (lastActivity != null) {
	    	lastActivity.startService(new Intent(lastActivity, PopUpAdService.class));
    	}
    }
    
    @Kroll.method public void destroy(){
    	// Falls back to the stored activity when the proxy has no current one.
    	final Activity curActivity = getActivity() != null ? getActivity() : lastActivity;
    	if (curActivity != null) curActivity.stopService(new Intent(curActivity, PopUpAdService.class));
    }
    	
	@Override
	public void onDestroy(Activity act) {
		Log.e(TAG, "onDestroy Popup banner");
	}

	@Override
	public void onPause(Activity act) {
		Log.e(TAG, "onPause Popup banner");
	}

	@Override
	public void onResume(Activity act) {
		Log.e(TAG, "onResume Popup banner");
	}

	@Override
	public void onStart(Activity act) {
		Log.e(TAG, "onStart Popup banner");
	}

	@Override
	public void onStop(Activity act) {
		Log.e(TAG, "onStop Popup banner");
	}

}

// Stand-in for the Titanium SDK's TiBaseActivity: hands its lifecycle to the listeners proxies add
// and makes itself the application's current activity while it is resumed.
package org.appcelerator.titanium;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class TiBaseActivity extends Activity {

	private final List<TiLifecycle.OnLifecycleEvent> lifecycleListeners = new ArrayList<TiLifecycle.OnLifecycleEvent>();

	public void addOnLifecycleEventListener(TiLifecycle.OnLifecycleEvent listener) {
		lifecycleListeners.add(listener);
	}

	private List<TiLifecycle.OnLifecycleEvent> listeners() {
		return new ArrayList<TiLifecycle.OnLifecycleEvent>(lifecycleListeners);
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (TiLifecycle.OnLifecycleEvent listener : listeners()) listener.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TiApplication app = TiApplication.getInstance();
		if (app != null) app.setCurrentActivity(this);
		for (TiLifecycle.OnLifecycleEvent listener : listeners()) listener.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (TiLifecycle.OnLifecycleEvent listener : listeners()) listener.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (TiLifecycle.OnLifecycleEvent listener : listeners()) listener.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (TiLifecycle.OnLifecycleEvent listener : listeners()) listener.onDestroy(this);
	}
}

package com.torvito;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

import com.torvito.info.AdUtils;
import com.torvito.info.DeviceInfo;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts device info to the tracking URL once per install. Success is recorded in the same
 * preferences file the receiver writes the referrer to.
 */
public class TorvitoAdTrackingService extends Service{

	private static final String TAG = "Torvito";
	private static final String TRACK_KEY = "TORVITO_INSTALLED";
	private static String mTrackUrl = "https://tracker.example/track_install/?os=android";
	private int mStartId = 0;
	private static final boolean IS_TEST = false;
	private StringBuilder logger = null;

	@Override
	public IBinder onBind(Intent it) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// stopSelf(startId) stops the service only if no newer start has arrived, so the latest id
		// is kept.
		mStartId = startId;
		//request ads
		AdUtils utils = new AdUtils(){
			public void onload() {
				onInstall();
			};
		};
		utils.request(this);
		// If the process is killed, the service restarts with the intent again, and the stored
		// flag prevents a second report.
		return Service.START_REDELIVER_INTENT; //redelivery intent
	}

	private void onInstall(){
		final SharedPreferences sharedPref = getSharedPreferences("TorvitoAdFile", Context.MODE_PRIVATE);
		boolean alreadyTrack = sharedPref.getBoolean(TRACK_KEY, false);
		// Once a 200 has been recorded, the request is skipped. IS_TEST bypasses this check.
		if(alreadyTrack && !IS_TEST){
			close();
			return;
		}
		AsyncTask<String,String,String> async = new AsyncTask<String,String,String>() {
			@Override
			protected String doInBackground(String... params) {
				HttpURLConnection http = null;
				try {
					URL url = new URL(mTrackUrl);
					http = (HttpURLConnection)url.openConnection();
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						http.setUseCaches(false);
					}
					http.setConnectTimeout(10000);
					http.setDoOutput(true);
					http.setRequestMethod("POST");
					OutputStream os = http.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					DeviceInfo d = AdUtils.getDeviceInfo();
					
					StringBuilder sb = new StringBuilder();
					int i = 0;
					String args[] = d.toArray("track");
					if(args != null){
						for (String s : args) {
							// Joins the pieces with "&", so {"a=1","b=2"} gives "a=1&b=2".
							if ( i++ > 0) sb.append("&");
							sb.append(s);
						}
					}
					writer.write(sb.toString());
					writer.flush();
					writer.close();
					os.close();
					// getOutputStream already opened the connection, so this call is ignored.
					http.connect();
					// Only a 200 sets the flag. Any other outcome leaves it unset, so a later
					// start retries.
					if(http.getResponseCode() == HttpURLConnection.HTTP_OK){
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean(TRACK_KEY, true);
						editor.commit();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (http != null) {
						http.disconnect();
					}
				}
				return null;
			}
			
			@Override
			public void onPostExecute(String args){
				// Runs whether or not the post succeeded.
				close();
			}
		};
		async.execute();
	}
	
	public void close(){
		stopSelf(mStartId);
	}
}

package com.torvito;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class AdCache extends AsyncTask<String, Void, String> {
	private static final String TAG = "[TorviTo]AdCache";
	private Context mContext = null;
	public AdCache(Context c){
		mContext = c;
	}
	private String mLocation = null;
	public String getLocation(){
		return mLocation;
	}
	private String generateTempFileName(String url){
		//get filename
		return url.replaceAll("\\(?\\b(https?://)", "").replaceAll("/", ".");
	}
	private String generateNativePath(String path){
		return "file://" + path;
	}
	protected String doInBackground(String... args) {
		// Kept so onPostExecute overrides can find the URL this task replaced, via getLocation.
		mLocation = args[0];
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection http = null;
		String outputPath = mLocation;
		File f = null;
		try {
			String filename = generateTempFileName(mLocation);
			f = new File(mContext.getCacheDir(),filename);
			// A non-empty file of that name counts as already cached, so no request is made. A
			// missing file has length 0.
			if( f.length() > 0){
				outputPath = generateNativePath(f.getAbsolutePath());
			}else{
				//cache image
				URL url = new URL(mLocation);
				http = (HttpURLConnection)url.openConnection();
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					http.setUseCaches(false);
				}
				http.setConnectTimeout(10000);
				http.connect();
				// Any response other than 200 leaves outputPath as the remote URL.
				if(http.getResponseCode() == HttpURLConnection.HTTP_OK){
					input = http.getInputStream();
					output = new FileOutputStream(f.getAbsolutePath());
					byte data[] = new byte[4096];
					int count;
					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
					}
					outputPath = generateNativePath(f.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			Log.d(TAG,e.toString());
			if (output != null) f.delete(); // a part-written image is not kept
		} finally {
			try {
				if (output != null){
					output.close();
				}
				if (input != null){
					input.close();
				}
			} catch (Exception ignored) {}    
			if (http != null){
				http.disconnect();
			}
		}
		return outputPath;
	}
}

package com.torvito;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches an ad JSON document and checks its ad type against the requested one. It then caches
 * every linked image and calls back once, after the last download.
 */
class AdRequest extends AsyncTask<String, Void, AdResult>{

	private static final String TAG = "[TorviTo]AdRequest";
	private Context mContext;
	private ResponseInterface mResponse;
	private int mRequestType = -1;
	private AdResult mAdResult = null;
	private int mTotalImageCount = 0, mCurrentImageCount = 0;
	
	public AdRequest(Context context, ResponseInterface response, int type){
		mContext = context;
		mResponse = response;
		mRequestType = type;
	}

	public void abort() {
		Log.d(TAG,"abort Ad");
		this.cancel(true);
	}
	
	@Override
	protected AdResult doInBackground(String... params) {
		Log.d(TAG,"load Ad");
		// Network or parse failures are only logged and leave status at -1.
		AdResult adResponse = new AdResult();
		adResponse.location = params[0];
		//cache url in AdResult
		HttpURLConnection http = null;
		try {
			URL url = new URL(adResponse.location);
			http = (HttpURLConnection)url.openConnection();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				http.setUseCaches(false);
			}
			http.setConnectTimeout(10000);
			http.connect();
			adResponse.status = http.getResponseCode();
			adResponse.message = http.getResponseMessage();
			BufferedReader br = new BufferedReader(new InputStreamReader((InputStream) http.getContent() ));
			String line = "";
			// Starts from an empty line, so the first pass appends nothing. Lines are joined
			// without newlines.
			do{
				adResponse.content += line;
				line = br.readLine();
			}while(line != null);
			adResponse.init();
		} catch (Exception e) {
			Log.e(TAG,e.toString());
		}finally{
			if (http != null){
				http.disconnect();
			}
		}
		return adResponse;
	}

	@Override
	protected void onPostExecute(AdResult result) {
		// A type mismatch counts as an error only when a response arrived. Results with status -1
		// reach the callback unchanged.
		if(result.getAdsType() != mRequestType && result.status != -1){
			//report error
			result.status = -1;
			result.message = "Fail to load ads. Check if space id is valid.";
			result.content = "";
			Log.d(TAG, "ads loaded is not valid, check space id");
			mResponse.onResponse(result);
		}else{
			if(result.status == HttpURLConnection.HTTP_OK){
				Log.d(TAG, "Ad Received and loading content now...");
				cacheImage(result); //pull links and cache
			}
			else mResponse.onResponse(result);
		}
	}

	private void cacheImage(AdResult result){
		//pull links
		ArrayList<String> pulls = pullLinks( result.getAds() );
		mAdResult = result;
		mTotalImageCount = pulls.size();
		//get appIcon
		if(result.getAppIconURL() != null){
			// Every download starts before any can report back, because results arrive on the main
			// thread after this method returns. So the total is final before onImageCached
			// compares against it.
			mTotalImageCount++;
			AdCache adcache = new AdCache(mContext){
				protected void onPostExecute(String results){
					String oldPath = getLocation();
					onImageCached("appicon",oldPath,results);
				}
			};
			Log.d(TAG,"Ad Icon is loading, url: " + result.getAppIconURL());
			adcache.execute(result.getAppIconURL());
		}
		//others
		for(int i=0; i < pulls.size(); i++){
			AdCache adcache = new AdCache(mContext){
				protected void onPostExecute(String results){
					String oldPath = getLocation();
					onImageCached("ads",oldPath,results);
				}
			};
			adcache.execute(pulls.get(i));
		}
		// With no images and no icon, the callback fires here. Otherwise onImageCached fires it
		// when the counts meet.
		if(mTotalImageCount == 0){
			mResponse.onResponse(mAdResult);
		}
	}
	
	private void onImageCached(String tag,String oldPath, String newPath) {
		mCurrentImageCount++;
		if( tag.equals("appicon") ){
			mAdResult.setAppIconUrl(newPath);
		}else if( tag.equals("ads")){
			// Replaces every occurrence of the remote URL in the ad HTML. A failed download
			// returns the same URL, so nothing changes.
			mAdResult.replace(oldPath, newPath);
		}
		if(mCurrentImageCount == mTotalImageCount){
			mResponse.onResponse(mAdResult);
		}else{
			Log.d(TAG,(mTotalImageCount - mCurrentImageCount) + " image pending...");
		}
	}

	private ArrayList<String> pullLinks(String text) {
		ArrayList<String> links = new ArrayList<String>();
		String regex = "\\(?\\b(http://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|](.(?:gif|jpg|jpeg|png|GIF|JPG|JPEG|PNG))";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);
		while(m.find()) {
			String urlStr = m.group();
			if ( urlStr != null ) {
				// Both parentheses are dropped when the optional leading "(" was matched.
				if (urlStr.startsWith("(") && urlStr.endsWith(")")){
					urlStr = urlStr.substring(1, urlStr.length() - 1);
				}
				links.add(urlStr);
			}
		}   
		return links;
	}

}

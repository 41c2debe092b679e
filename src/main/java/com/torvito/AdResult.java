package com.torvito;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one ad response. Getters return null or -1 when the body was not valid JSON or the key is
 * missing.
 */
class AdResult {
	private static final String TAG = "[TorviTo]AdResult";
	private JSONObject mJson = null;
	public String 	location = "";
	public String 	message = "";
	public String 	content = "";
	public String   icon = "";
	public int      status = -1;

	public void init(){
		try {
			// On a parse failure, the exception text replaces message.
			mJson = new JSONObject(content);
		} catch (Exception e) {
			message = e.toString();
			mJson = null;
		}
	}
	
	public JSONObject getJSON(){
		return mJson;
	}
	
	public void setAppIconUrl(String newUrl){
		if( mJson != null ){
			try {
				mJson.put("app_icon_view", newUrl);
			} catch (Exception e) {
				Log.d(TAG,e.toString());
			}
		}
	}
	
	public Bitmap getAppIcon() {
		if( mJson != null){
			try {
				Bitmap bitmap = null;
				String cache = mJson.getString("app_icon_view").replaceAll("file://", "");
				File f = new File(cache);
				if(f.isFile()){
					bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
					// The cached icon file is deleted after decoding, so a second call returns
					// null.
					f.delete();
				}
				return bitmap;
			} catch (Exception e) {
				Log.d(TAG,e.toString());
			}
		}
		return null;
	}
	
	public String getAppIconURL(){
		if( mJson != null){
			try {
				return mJson.getString("app_icon_view").replaceAll("\\\\", "");
			} catch (Exception e) {
				Log.d(TAG,e.toString());
			}
		}
		return null;
	}
	
	public String getAppname() {
		if( mJson != null){
			try {
				return mJson.getString("app_name").replaceAll("\\\\", "");
			} catch (Exception e) {
				Log.d(TAG,e.toString());
			}
		}
		return null;
	}

	public String getAds() {
		if( mJson != null){
			try {
				return mJson.getString("ads").replaceAll("\\\\", "").replaceAll("javascript:void\\(0\\)", "close://now");
			} catch (Exception e) {
				Log.d(TAG,e.toString());
			}
		}
		return null;
	}

	private void setAds(String newHtml){
		try {
			mJson.put("ads", newHtml);
		} catch (JSONException e) {
			Log.d(TAG,e.toString());
		}
	}
	
	/**
	 * Expects mJson to be parsed and to hold "ads", since getAds returns null otherwise.
	 */
	protected void replace(String oldPath, String newPath){
		String ads = getAds();
		ads = ads.replace(oldPath, newPath);
		setAds(ads);
	}
	
	public String getCss(){
		if( mJson != null){
			try {
				return mJson.getString("ads_css");
			} catch (Exception e) {
				Log.d(TAG,e.toString());
			}
		}
		return null;
	}
	
	public String getTrackerLink(){
		if( mJson != null){
			try {
				return mJson.getString("tracking_link");
			} catch (Exception e) {
				Log.d(TAG,e.toString());
			}
		}
		return null;
	}
	
	public int getAdsType(){
		if( mJson != null){
			try {
				// Read as a string and parsed. Non-numeric values fall back to -1.
				return Integer.parseInt(mJson.getString("ad_type"));
			} catch (Exception e) {
				Log.d(TAG,e.toString());
			}
		}
		return -1;
	}
	
	public int getAdsID(){
		if( mJson != null){
			try {
				return mJson.getInt("sid");
			} catch (Exception e) {
				Log.d(TAG,e.toString());
			}
		}
		return -1;
	}

	

}

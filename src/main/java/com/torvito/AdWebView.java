package com.torvito;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AdWebView extends WebView {

	private static final String TAG = "[TorviTo]AdWebView";
	private AdsHandleInterface mAdsHandle;
	private boolean mOnload = false;
	public AdWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public AdWebView(Context context) {
		this(context, null);
	}
	public AdWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void setListener( AdsHandleInterface adsHandle ){
		mAdsHandle = adsHandle;
	}
	@SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility" })
	public void enableTouch(){
		setOnTouchListener(null);
		getSettings().setJavaScriptEnabled(true);
	}
	@SuppressLint("InlinedApi")
	public void init(){
		setDrawingCacheEnabled(true);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			getSettings().setRenderPriority(RenderPriority.HIGH);
		}
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				if(url.contains("close://now")){
					return mAdsHandle.onClose();
				}else if(url.contains("http")){
					return mAdsHandle.onClick();
				}else{
					return super.shouldOverrideUrlLoading(view, url);
				}
			};
			public void onPageFinished(WebView view, String url) {
				// Only the first finished page after setHtml reports onLoad. Later navigations are
				// ignored.
				if (!mOnload) {
					mOnload = true;
					mAdsHandle.onLoad();
				}
			};
		});
	}
	
	public void show(){
		setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		setVisibility(View.INVISIBLE);
	}

	public void setHtml(String ads) {
		// Reset so the next finished page reports onLoad again.
		mOnload = false;
		loadUrl("about:blank");
		loadDataWithBaseURL(null, ads,"text/html", "UTF-8", null);
		setBackgroundColor(Color.TRANSPARENT);
	}

}

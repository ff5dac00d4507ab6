/*
 * Shows the page given by the url extra in a WebView with JavaScript, file access and zoom
 * controls turned on. onCreate reads the extra in getUrl before initView, because loadUrl uses the
 * field. Links open inside the same view and the window title reports loading progress. The back
 * image or the Back key finishes the activity without stepping back through page history.
 */
package com.quavador.weiyu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.quavador.base.BaseActivity;
import com.quavador.weiyu.common.Config;
import com.quavador.weiyu.common.SettingTab;

public class WebViewActivity extends BaseActivity {
  private static String tag = "WebViewActivity";
  private ImageView aboutBack;
  private WebView webView;
  private SettingTab settingTab;
  private String url = "";
	@Override
  protected void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "---onCreate---");
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_web_view);
    getUrl();
    initView();
	}
	@Override
	protected void onDestroy() {
		Log.d(tag, "onDestroy");
		super.onDestroy();
	}
	private void getUrl(){
		Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent, replacing the empty default.
		url = intent.getStringExtra("url");
	}
	private void initView(){
		webView = (WebView)findViewById(R.id.webView);
		aboutBack = (ImageView)findViewById(R.id.aboutBack);
		settingTab = new SettingTab(WebViewActivity.this);
	  // Here the settings callbacks only close the popup; the exit callback saves sync data and
	  // quits the app.
	  settingTab.setClick(new SettingTab.BeforeClickSettingPanel(){
			@Override
			public void onClick() {
			  settingTab.dismissSetPop();
			}

			@Override
			public void onClickTemp() {
			  settingTab.dismissSetPop();
			}

			@Override
			public void onClickExitApp() {
		    saveSynDataAndExitApp();
			}});
		final WebViewActivity activity = WebViewActivity.this;
		aboutBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
				Config.pageEffect(activity);
			}});
		loadUrl();
	}
	private void loadUrl(){
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    WebSettings setting = webView.getSettings();
    setting.setAllowFileAccess(true);
    setting.setBuiltInZoomControls(true);
		webView.loadUrl(url);
		webView.setWebChromeClient(new WebChromeClient(){
			 public void onProgressChanged(WebView view, int progress){
				 // Progress 100 sets the finished title; any lower value sets the loading title.
				 if(progress==100){
					 WebViewActivity.this.setTitle("加载完成");
				 }else{
					 WebViewActivity.this.setTitle("加载中.......");
				 }
			 }
		});
		webView.setWebViewClient(new WebViewClient(){
			// Loads every clicked link in this view and returns true, so no other app is asked to
			// open it.
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				webView.loadUrl(url);
				return true;
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean res = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			res = true;
		}
		return res;
	}
}

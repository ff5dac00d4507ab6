/*
 * Shows the about screen. A back button closes it with the shared page transition. Two links each
 * open WebViewActivity with their URL passed as an extra. The settings panel's exit choice runs
 * the sync-then-exit path from BaseActivity.
 */
package com.quavador.weiyu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavador.base.BaseActivity;
import com.quavador.weiyu.common.Config;
import com.quavador.weiyu.common.SettingTab;

public class AboutActivity extends BaseActivity {
	private TextView link1, link2;
	private ImageView aboutBack;
	private static String tag = "AboutActivity";

	private SettingTab settingTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "---onCreate---");
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		initView();
	}

	@Override
	protected void onDestroy() {
		Log.d(tag, "onDestroy");
		super.onDestroy();

	}

	private void initView() {

		link1 = (TextView) findViewById(R.id.linkUrl1);
		link2 = (TextView) findViewById(R.id.linkUrl2);
		aboutBack = (ImageView) findViewById(R.id.aboutBack);

		// setting
		settingTab = new SettingTab(this);
		// Both ordinary panel clicks only close the popup; the exit choice is what leaves the app.
		settingTab.setClick(new SettingTab.BeforeClickSettingPanel() {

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

			}
		});
		// Captured so the click listener passes the activity, not the listener, to pageEffect.
		final Activity activity = this;
		aboutBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Config.pageEffect(activity);
			}
		});

		link1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoUrlPage("http://home.example");

			}
		});

		link2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoUrlPage("http://shop.example");
			}
		});

	}

	/**
	 * The URL travels in a Bundle under the key "url", which WebViewActivity must read with the
	 * same key.
	 */
	private void gotoUrlPage(String url) {
		Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		intent.putExtras(bundle);
		startActivity(intent);
		Config.pageEffect(AboutActivity.this);

	}

}

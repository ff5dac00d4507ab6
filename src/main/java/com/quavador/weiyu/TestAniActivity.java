/*
 * Test screen with two buttons that each start a SyncData transfer, one from the web and one from
 * the device, both with the same fixed account arguments. A single SyncData bound to this activity
 * is created in initView and shared by both click handlers.
 */
package com.quavador.weiyu;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.quavador.base.BaseActivity;
import com.quavador.weiyu.common.SyncData;

public class TestAniActivity extends BaseActivity {
  private static String tag = "TestAniActivity";
  private Button getWebDataBtn;
  private Button getDeviceDataBtn;
	@Override
  protected void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "---onCreate---");
	  super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_testani);
    initView();
	}
	@Override
	protected void onDestroy() {
		Log.d(tag, "onDestroy");
		super.onDestroy();
	}
	private void initView(){
		// Final so that both anonymous listeners can use it.
		final SyncData synData = new SyncData(TestAniActivity.this);
		getWebDataBtn = (Button)findViewById(R.id.getWebDataBtn);
		getDeviceDataBtn = (Button)findViewById(R.id.getDeviceDataBtn);
		getWebDataBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				synData.getSyncDataFromWeb("user@", "YOUR_PASSWORD");
			}});
		getDeviceDataBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				synData.getSyncDataFromDevice("user@", "YOUR_PASSWORD");
			}});
	}
}

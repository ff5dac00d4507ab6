/*
 * Test screen whose button opens the settings layout in a 100 by 100 dp popup dropped below
 * testLine1. initView inflates the panel once. Each click wraps it in a new PopupWindow in
 * initSettingPopWindow and then shows it, so showSettingPanel depends on that call having run
 * first.
 */
package com.quavador.weiyu;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quavador.base.BaseActivity;
import com.quavador.weiyu.widget.UtilTool;

public class TestActivity extends BaseActivity {
  private static String tag = "TestActivity";
  private LinearLayout line1;
  private Button btn;
  private PopupWindow popSetting;
  private LinearLayout settingPanel;
	@Override
  protected void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "---onCreate---");
	  super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test);
    initView();
	}
	@Override
	protected void onDestroy() {
		Log.d(tag, "onDestroy");
		super.onDestroy();
	}
	private void initView(){
		Log.d("initView ", "-----");
		line1 = (LinearLayout)findViewById(R.id.testLine1);
		btn = (Button)findViewById(R.id.testButton);
		LayoutInflater inflater = getLayoutInflater();
		settingPanel = (LinearLayout)inflater.inflate(R.layout.layout_setting, null);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
		    initSettingPopWindow();
		    showSettingPanel();
			}});
	}
	 private void initSettingPopWindow(){
	  	int width = UtilTool.dip2px(TestActivity.this, 100f);
	  	int height = UtilTool.dip2px(TestActivity.this, 100f);
	  	// The final true makes the popup focusable, which is set again below. Together with the
	  	// outside-touchable flag, the background drawable lets a touch outside close the popup.
	  	popSetting= new PopupWindow(settingPanel,width,height,true);
	  	popSetting.setFocusable(true);
	  	popSetting.setTouchable(true);
	  	popSetting.setOutsideTouchable(true);
	  	popSetting.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
	  	popSetting.setAnimationStyle(R.style.animation_fade);
	  }
	
	 public void showSettingPanel(){
	  	Log.d("showSettingPanel", "---");
	  	Log.d("line1 dom",line1.toString());
	  	popSetting.showAsDropDown(line1);
	  	popSetting.update();
	  }
}

/*
 * Shows a search landing screen with ten numbered text tiles, one image tile and a free-text box.
 * Each of these opens SearchListActivity with a "type" and a "value" extra. Type 1 carries the
 * tile's number as text, type 2 the trimmed typed text, and type 3 an empty value. Tile heights
 * are computed from the screen height at start-up. A back press inside a two-second window after
 * the previous one exits the app.
 */
package com.quavador.weiyu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavador.base.BaseActivity;
import com.quavador.weiyu.common.Config;
import com.quavador.weiyu.common.MenuTab;
import com.quavador.weiyu.common.SettingTab;
import com.quavador.weiyu.widget.UtilTool;

public class SearchActivity extends BaseActivity {

	private TextView button1;
	private TextView button2;
	private TextView button3;
	private TextView button4;
	private TextView button5;
	private TextView button6;
	private TextView button7;
	private TextView button8;
	private TextView button9;
	private TextView button10;
	private ImageView button11;

	private ImageButton searchButton;
	private EditText searchInput;

	private MenuTab menuTab;
	private SettingTab settingTab;

	/**
	 * This holds the time of the last back press that showed the toast; starting at 0 makes the
	 * first press always show it.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		clearActStack();

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press, or any press more than 2000 ms after the recorded one, shows the toast
		// and resets the time. A press within 2000 ms saves and exits. For example, presses at t
		// and t+1500 exit, while a press at t+2500 shows the toast again. Returning true consumes
		// the back key, so the activity is not finished by default.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				saveSynDataAndExitApp();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		settingTab = new SettingTab(this);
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
		menuTab = new MenuTab(this);
		// Tab 3 is marked selected for this screen.
		menuTab.setSelected(3);

		button1 = (TextView) findViewById(R.id.seachbutton1);
		button2 = (TextView) findViewById(R.id.seachbutton2);
		button3 = (TextView) findViewById(R.id.seachbutton3);
		button4 = (TextView) findViewById(R.id.seachbutton4);
		button5 = (TextView) findViewById(R.id.seachbutton5);
		button6 = (TextView) findViewById(R.id.seachbutton6);
		button7 = (TextView) findViewById(R.id.seachbutton7);
		button8 = (TextView) findViewById(R.id.seachbutton8);
		button9 = (TextView) findViewById(R.id.seachbutton9);
		button10 = (TextView) findViewById(R.id.seachbutton10);
		button11 = (ImageView) findViewById(R.id.seachbutton11);

		searchButton = (ImageButton) findViewById(R.id.searchButton);
		searchInput = (EditText) findViewById(R.id.searchInput);

		initHeight();
		addEvent();
	}

	private void initHeight() {
		// 获取屏幕高度
		int screenHeight = getResources().getDisplayMetrics().heightPixels;

		// The height is worked in dp, with 180 dp held back and the rest split into 7 units. For
		// example, if px2dip gives 640, then 640-180=460, and integer division gives 460/7=65 dp
		// per unit, which is then converted back to pixels.
		int dpHeight = UtilTool.px2dip(this, screenHeight);

		dpHeight = dpHeight - 180;

		int oneHeightDP = dpHeight / 7;

		int oneHeightPX = UtilTool.dip2px(this, oneHeightDP);

		Log.d("screenHeightPX", "" + screenHeight);
		Log.d("dpHeight-180dp", "" + dpHeight);
		Log.d("oneHeightDP", "" + oneHeightDP);
		Log.d("oneHeightPX", "" + oneHeightPX);

		// Each tile gets a whole multiple of the unit height: 2, 1 or 3 units.
		button1.setHeight(oneHeightPX * 2);
		button2.setHeight(oneHeightPX);
		button3.setHeight(oneHeightPX);

		button4.setHeight(oneHeightPX * 2);
		button5.setHeight(oneHeightPX);
		button6.setHeight(oneHeightPX);
		button7.setHeight(oneHeightPX);

		button8.setHeight(oneHeightPX * 3);
		button9.setHeight(oneHeightPX);

		button10.setHeight(oneHeightPX * 3);

		button11.setImageDrawable(getResources().getDrawable(
				R.drawable.sucha_heart));
	}

	private void addEvent() {
		
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				boolean res = false;

				// Only the ACTION_DOWN of Enter searches, so the matching key-up does not run a
				// second search. A null event is ignored, and returning true marks the action as
				// handled.
				if (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// The trimmed text may be empty; it is still sent as a type 2 search.
					String s = searchInput.getText().toString().trim();
					gotoSearch(2, s);
					res = true;
				}

				return res;
			}
		});
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tiles send type 1 with their own number as a string, "1" to "10".
				gotoSearch(1, "1");
			}
		});
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearch(1, "2");
			}
		});
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearch(1, "3");
			}
		});
		button4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearch(1, "4");
			}
		});
		button5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearch(1, "5");
			}
		});
		button6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearch(1, "6");
			}
		});
		button7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearch(1, "7");
			}
		});
		button8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearch(1, "8");
			}
		});
		button9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearch(1, "9");
			}
		});
		button10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearch(1, "10");
			}
		});
		button11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The image tile sends type 3 with an empty value.
				gotoSearch(3, "");
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = searchInput.getText().toString().trim();
				gotoSearch(2, s);
			}
		});

	}

	/**
	 * Both extras travel in one Bundle under the keys "type" and "value", and the transition
	 * effect follows startActivity.
	 */
	private void gotoSearch(int type, String searchText) {
		Intent intent = new Intent(this, SearchListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("value", searchText);
		intent.putExtras(bundle);
		startActivity(intent);
		Config.pageEffect(this);
	}
}

/*
 * Builds the settings popup once per activity and shows or hides it from the title bar's settings
 * button. addEntry wires each menu entry to the same sequence: close the popup, run the owner's
 * BeforeClickSettingPanel hook for the entry's kind, then open the entry's screen with an optional
 * "type" extra. The exit entry opens no screen. The Wi-Fi switch flips Config.IsWiFi, a static
 * flag shared across the app.
 */
package com.quavador.weiyu.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quavador.weiyu.AboutActivity;
import com.quavador.weiyu.BookmarkActivity;
import com.quavador.weiyu.FeedbackActivity;
import com.quavador.weiyu.GuideActivity;
import com.quavador.weiyu.LoginActivity;
import com.quavador.weiyu.R;
import com.quavador.weiyu.StudyActivity;
import com.quavador.weiyu.widget.UtilTool;

/**
 * The settings button of a screen's title bar (btn_setting) and its popup (layout_setting).
 * Entries that leave the screen call onClick first, help / feedback / about call onClickTemp,
 * exit calls onClickExitApp.
 */
public class SettingTab {
	private Activity activity;
	private PopupWindow popSetting;
	private LinearLayout settingPanel;
	private BeforeClickSettingPanel click;

	public SettingTab(Activity activity) {
		this.activity = activity;
		settingPanel = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.layout_setting, null);
		// The popup is 160 dp wide, converted to pixels for the screen density. It is focusable,
		// and together with outside-touchable and a background drawable, a touch outside it closes
		// it.
		popSetting = new PopupWindow(settingPanel, UtilTool.dip2px(activity, 160f),
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popSetting.setOutsideTouchable(true);
		popSetting.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.white)));
		popSetting.setAnimationStyle(R.style.animation_fade);
		final View settingBtn = activity.findViewById(R.id.btn_setting);
		settingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popSetting.isShowing()) {
					dismissSetPop();
				} else {
					popSetting.showAsDropDown(settingBtn);
				}
			}
		});
		addEntry(R.id.settingLogin, LoginActivity.class, null, 0);
		// The hard-item list reuses StudyActivity with type "hard", where the bottom bar's study
		// tab passes "normal".
		addEntry(R.id.settingMyHard, StudyActivity.class, "hard", 0);
		addEntry(R.id.settingMyBookMark, BookmarkActivity.class, null, 0);
		addEntry(R.id.settingHelp, GuideActivity.class, "help", 1);
		addEntry(R.id.settingFeedback, FeedbackActivity.class, null, 1);
		addEntry(R.id.settingAbout, AboutActivity.class, null, 1);
		// Exit has no page: it only closes the popup and calls onClickExitApp.
		addEntry(R.id.settingExitApp, null, null, 2);
		View wifiBtn = settingPanel.findViewById(R.id.isWiFiBtn);
		// The switch starts from the current flag, so a settings panel built later shows a value
		// changed on another screen.
		wifiBtn.setSelected(Config.IsWiFi);
		wifiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Config.IsWiFi = !Config.IsWiFi;
				v.setSelected(Config.IsWiFi);
			}
		});
	}

	/** kind 0: onClick, 1: onClickTemp, 2: onClickExitApp; then the entry's screen opens */
	private void addEntry(int id, final Class<?> page, final String type, final int kind) {
		settingPanel.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissSetPop();
				// With no hook set, an entry still opens its screen, and exit does nothing beyond
				// closing the popup.
				if (click != null) {
					if (kind == 0) {
						click.onClick();
					} else if (kind == 1) {
						click.onClickTemp();
					} else {
						click.onClickExitApp();
					}
				}
				if (page != null) {
					Intent intent = new Intent(activity, page);
					if (type != null) {
						intent.putExtra("type", type);
					}
					activity.startActivity(intent);
					Config.pageEffect(activity);
				}
			}
		});
	}

	public void setClick(BeforeClickSettingPanel click) {
		this.click = click;
	}

	public void dismissSetPop() {
		if (popSetting.isShowing()) {
			popSetting.dismiss();
		}
	}

	public interface BeforeClickSettingPanel {
		void onClick();

		void onClickTemp();

		void onClickExitApp();
	}
}

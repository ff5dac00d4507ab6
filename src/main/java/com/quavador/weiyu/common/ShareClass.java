/*
 * Shows a bottom share sheet and posts a phrase through the social sharing service. showSharePanel
 * stores the text to share, with the app's share line added, and shows the sheet. Each platform
 * button then passes its own label as the platform name to post, which closes the sheet and
 * reports the outcome in a toast. shareText carries the text from showSharePanel to the button
 * tap, so showSharePanel has to run before any post.
 */
package com.quavador.weiyu.common;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavador.weiyu.R;
import com.umeng.socialize.UMSocialService;

/**
 * The share panel (layout_share): each platform button posts the phrase through the social
 * service and tells the result.
 */
public class ShareClass {
	private Activity activity;
	private UMSocialService controller = new UMSocialService();
	private PopupWindow popShare;
	private LinearLayout sharePanel;
	private String shareText = "";

	public ShareClass(Activity activity) {
		this.activity = activity;
		sharePanel = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.layout_share, null);
		popShare = new PopupWindow(sharePanel, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popShare.setOutsideTouchable(true);
		popShare.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.white)));
		popShare.setAnimationStyle(R.style.animation_slider);
		int[] platforms = { R.id.sinaBtn, R.id.tecentBtn, R.id.renrenBtn, R.id.wxBtn, R.id.pengyouBtn };
		for (int id : platforms) {
			sharePanel.findViewById(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button's visible label is the platform name handed to postShare, so
					// relabelling a button changes the name passed.
					post(((TextView) v).getText().toString());
				}
			});
		}
		sharePanel.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popShare.dismiss();
			}
		});
	}

	public UMSocialService getController() {
		return controller;
	}

	/** type: the screen that shares, 1 study, 2 check, 3 search list; text: the phrase, if any */
	public void showSharePanel(int type, String text) {
		String appShare = activity.getString(R.string.app_share);
		// Example: empty text shares only the app line; "hello" shares "hello " followed by the
		// app line.
		shareText = text.length() == 0 ? appShare : text + " " + appShare;
		popShare.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	private void post(String platform) {
		popShare.dismiss();
		controller.postShare(activity, platform, shareText, new UMSocialService.SnsPostListener() {
			@Override
			public void onComplete(String platform, boolean success) {
				// The toast uses the platform name as the service reports it, followed by a
				// success or failure suffix.
				Config.showToast(activity, platform + (success ? " 分享成功" : " 分享失败"));
			}
		});
	}
}

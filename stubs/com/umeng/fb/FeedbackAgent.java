package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;

/**
 * STAND-IN for the Umeng feedback service, which can't be had here: it shows a notice in place of
 * the service's feedback screen, and has nothing to sync.
 */
public class FeedbackAgent {
	public static final String NOTICE = "意见反馈服务在此版本中由替身代替，暂不能提交反馈。";
	private Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		new AlertDialog.Builder(context).setTitle("意见反馈").setMessage(NOTICE)
				.setPositiveButton("知道了", null).show();
	}

	public void sync() {
	}
}

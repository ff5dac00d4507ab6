/*
 * Creates a FeedbackAgent in onCreate, starts the library's feedback activity on top of this one,
 * then calls sync on the agent. This activity itself only sets its own layout.
 */
package com.quavador.weiyu;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.quavador.base.BaseActivity;
import com.umeng.fb.FeedbackAgent;

public class FeedbackActivity extends BaseActivity {

	private static String tag = "FeedbackActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "---onCreate---");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	@Override
	protected void onDestroy() {
		Log.d(tag, "onDestroy");
		super.onDestroy();

	}

	private void initView() {
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.startFeedbackActivity();
		agent.sync();

	}

}

/*
 * Shows a swipeable walkthrough in a ViewFlipper. Touches go to a GestureDetector whose fling
 * handler turns a horizontal move of more than 50 pixels into RIGHT (back a page) or LEFT (forward
 * a page). Going forward past the last page wraps the flipper to child 0, which ends the guide:
 * with type "normal" it opens StudyActivity, otherwise it just finishes.
 */
package com.quavador.weiyu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.quavador.base.BaseActivity;
import com.quavador.weiyu.common.Config;

public class GuideActivity extends BaseActivity {

	private ViewFlipper flipper;
	private static String tag = "GuideActivity";

	final int RIGHT = 0;
	final int LEFT = 1;
	/**
	 * Minimum horizontal fling distance in pixels; shorter flings are ignored.
	 */
	final int FlingDistance = 50;

	private GestureDetector gestureDetector;
	private String pageType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "---onCreate---");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		// Read once here; doResult compares it with "normal" when the guide ends.
		pageType = getIntent().getStringExtra("type");
		initView();
	}

	@Override
	protected void onDestroy() {
		Log.d(tag, "onDestroy");
		super.onDestroy();

	}

	private void initView() {
		gestureDetector = new GestureDetector(this, onGestureListener);
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		ImageView image1 = (ImageView) findViewById(R.id.viewFlipper1);
		image1.setBackgroundResource(R.drawable.walkthrough1);
		// The second and third backgrounds are set after 200 and 500 ms, so onCreate loads only
		// the first image.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				ImageView image2 = (ImageView) findViewById(R.id.viewFlipper2);
				image2.setBackgroundResource(R.drawable.walkthrough2);
			}
		}, 200);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				ImageView image3 = (ImageView) findViewById(R.id.viewFlipper3);
				image3.setBackgroundResource(R.drawable.walkthrough3);
			}
		}, 500);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(tag, "onTouchEvent ---");
		return gestureDetector.onTouchEvent(event);
	}

	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// A positive distance means the finger moved right; for example, 30 to 120 gives 90,
			// which exceeds 50 and goes back a page.
			float distanceX = e2.getX() - e1.getX();
			if (distanceX > FlingDistance) {

				doResult(RIGHT);
			}

			else if (distanceX < -FlingDistance) {
				doResult(LEFT);
			}

			// The fling counts as handled even when it is too short to act on.
			return true;
		}

	};

	public void doResult(int action) {

		switch (action) {

		case RIGHT: {
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.guide_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.guide_right_out));

			int index = flipper.getDisplayedChild();
			Log.d("current Image index", "------" + index);
			// On the first page a right swipe does nothing, since showPrevious would wrap to the
			// last page.
			if (index > 0) {
				flipper.showPrevious();
			}

			break;
		}
		case LEFT: {

			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.guide_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.guide_left_out));
			flipper.showNext();
			int index = flipper.getDisplayedChild();
			// showNext wraps from the last child to 0, so index 0 here means the user swiped past
			// the last page; for example, with three pages, swiping left on page 2 lands on 0 and
			// ends the guide.
			if (index == 0) {
				Log.d("guide page----", pageType);
				if (pageType.equals("normal")) {
					gotoMainPage();

				}
				else{
					finish();
					Config.pageEffect(this);
				}

			}

			break;

		}
		}

	}

	private void gotoMainPage() {
		Intent intent = new Intent(GuideActivity.this,
				StudyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", "normal");

		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing keeps the guide out of the back stack, so Back from StudyActivity does not
		// return here.
		finish();
		Config.pageEffect(GuideActivity.this);
	}
}

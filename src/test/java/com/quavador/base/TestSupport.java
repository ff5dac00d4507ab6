package com.quavador.base;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quavador.AIEngine;
import com.quavador.stub.WYServer;
import com.quavador.weiyu.R;
import com.quavador.weiyu.common.Config;
import com.umeng.socialize.UMSocialService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the tests share: a clean app, the stub server, waiting on the app's threads. */
public class TestSupport {

	/** The app as a fresh install finds it; media the host decodes as a device would. */
	public static void reset() {
		BaseActivity.activityStack.clear();
		BaseActivity.engine = 0;
		BaseActivity.recorder = null;
		Config.scoreHigh = 80;
		Config.scoreLow = 60;
		Config.IsWiFi = false;
		UMSocialService.POSTS.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
		ShadowAudioRecord.clearSource();
		// frames come as the clock runs, as on a device, so that the check screen's endless pulse
		// does not drive the clock by itself
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
	}

	/** A fresh install that went through the launch; gives the app. */
	public static Application freshInstall() throws Exception {
		reset();
		Application app = RuntimeEnvironment.getApplication();
		installDbAndEngine(app);
		return app;
	}

	/** The media players the app makes from now on. */
	public static List<MediaPlayer> players() {
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		return players;
	}

	/** Starts the stub server on a free port of this machine and points the app at it. */
	public static WYServer startServer() throws Exception {
		WYServer server = new WYServer(0, 85, 55);
		server.start();
		Config.httpUrl = "http://127.0.0.1:" + server.getPort() + "/";
		return server;
	}

	/** What the launch sets up before the first screen: the db in place, an engine and a recorder. */
	public static void installDbAndEngine(Context context) throws Exception {
		File db = context.getDatabasePath(Config.DB_NAME);
		db.getParentFile().mkdirs();
		InputStream is = context.getAssets().open(Config.DB_NAME);
		FileOutputStream os = new FileOutputStream(db);
		is.transferTo(os);
		os.close();
		is.close();
		BaseActivity.engine = AIEngine.aiengine_new("{}", context);
		BaseActivity.recorder = new AIRecorder();
	}

	/** Lets the clock run, as the app's threads post to the main looper, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			frames(16);
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the activity the given one asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			fail("expected " + expected.getSimpleName() + ", started " + intent);
		}
		return (T) Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** A fling across the screen: dx > 0 moves the finger right. */
	public static void fling(Activity activity, float dx) {
		long t = android.os.SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200 + dx / 2, 300, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 + dx, 300, 0));
	}

	/** Lets the clock run for the given time, a display frame at a time, as animations need. */
	public static void frames(long millis) {
		for (long t = 0; t < millis; t += 16) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
	}

	/** The Chinese text a study or check screen shows, once its fade has run. */
	public static String shown(Activity activity) {
		frames(300);
		return ((TextView) activity.findViewById(R.id.chineseShow)).getText().toString();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		frames(32);
	}
}

/*
 * Checks the launch screen against a stub server that each test starts in setUp and stops in
 * tearDown. launch() builds the screen and polls until its start-up work is done: a nonzero engine
 * handle, a recorder, the database file and the score levels in Config. Only then does endVideo
 * fire the end of the launch video, which leads to the guide on a first run, to study once
 * hasOpenApp is set, or first to a no-network dialog.
 */
package com.quavador.weiyu;

import static com.quavador.base.TestSupport.next;
import static com.quavador.base.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.quavador.base.BaseActivity;
import com.quavador.base.TestSupport;
import com.quavador.stub.WYServer;
import com.quavador.weiyu.common.Config;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * Stopped after each test, before the next setUp starts another.
	 */
	private WYServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Launches the app and waits until the engine, the recorder, the db and the score levels are in. */
	private LaunchActivity launch() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		File db = launch.getDatabasePath(Config.DB_NAME);
		// Polls because this start-up work finishes after setup() returns; scoreHigh reaching 85
		// marks that the levels have been set.
		waitFor(() -> BaseActivity.engine != 0 && BaseActivity.recorder != null && db.exists()
				&& Config.scoreHigh == 85);
		return launch;
	}

	/**
	 * Checks that the video plays the raw launch resource, whose URI ends in its id, then calls
	 * the completion listener as the end of playback would.
	 */
	private static void endVideo(LaunchActivity launch) {
		VideoView video = launch.findViewById(R.id.videoView);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.launch));
		shadowOf(video).getOnCompletionListener().onCompletion(null);
	}

	@Test
	public void firstRunShowsGuideThenLaterRunsOpenStudyAtTheFirstPhrase() {
		LaunchActivity launch = launch();
		assertEquals(55, Config.scoreLow);
		endVideo(launch);
		GuideActivity guide = next(launch, GuideActivity.class);
		assertEquals("normal", guide.getIntent().getStringExtra("type"));

		launch.getSharedPreferences("WYLoginConfig", Context.MODE_PRIVATE).edit().putBoolean("hasOpenApp", true).commit();
		LaunchActivity again = launch();
		endVideo(again);
		StudyActivity study = next(again, StudyActivity.class);
		assertEquals("你好", TestSupport.shown(study));
		assertEquals("ياخشىمۇسىز", ((TextView) study.findViewById(R.id.vivenShow)).getText().toString());
	}

	@Test
	public void noNetworkAsksForTheSettingsAndCancelGoesOn() {
		LaunchActivity launch = launch();
		ConnectivityManager cm = (ConnectivityManager) launch.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		endVideo(launch);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("没有网络", shadowOf(dialog).getTitle().toString());
		assertEquals("设置", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.frames(32);
		next(launch, GuideActivity.class);
	}
}

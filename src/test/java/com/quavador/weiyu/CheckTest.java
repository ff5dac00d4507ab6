/*
 * Drives the pronunciation check screen under Robolectric with a fake microphone, so a take's
 * score, the picture in the result popup, the stored good phrases and the guest take counter can
 * be checked. setUp installs the microphone source before any screen is built. The source reads
 * the volatile loud flag on every read, so a test can flip it between takes. recordAndScore is the
 * shared path: it starts a take, waits until that take's WAV file holds six full seconds, advances
 * the main clock so the screen scores it, and returns the popup's picture resource. The takes
 * counter ties each call to the file it must wait for.
 */
package com.quavador.weiyu;

import static com.quavador.base.TestSupport.click;
import static com.quavador.base.TestSupport.fling;
import static com.quavador.base.TestSupport.frames;
import static com.quavador.base.TestSupport.next;
import static com.quavador.base.TestSupport.shown;
import static com.quavador.base.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.quavador.base.TestSupport;
import com.quavador.weiyu.common.Config;
import com.quavador.weiyu.db.WYDB;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckTest {
	private Application app;
	private WYDB wydb;
	/**
	 * Media players as TestSupport lists them; tests pick them by index, 0 for the first feedback
	 * playback and 1 for the replay after it.
	 */
	private List<MediaPlayer> players;
	/** what the microphone hears: a loud 440 Hz tone, or silence */
	private volatile boolean loud;
	/**
	 * Takes started in this test; recordAndScore uses the count to tell which file in files/record
	 * belongs to the newest take.
	 */
	private int takes;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.freshInstall();
		// Opened on the same app so the test can read the good phrase ids and check resources the
		// screen works with.
		wydb = new WYDB(app, null, null, 1);
		players = TestSupport.players();
		// Each read fills the buffer with 16-bit little-endian samples, low byte first; a sample
		// of 7645 (0x1DDD) is written as 0xDD then 0x1D.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Sample index kept across reads, so the sine carries on where the last buffer stopped
			// instead of restarting at zero phase.
			private long n;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Steps two bytes per sample; the i + 1 bound leaves an odd last byte unwritten
				// rather than writing past offset + size.
				for (int i = offset; i + 1 < offset + size; i += 2, n++) {
					// At 16000 samples a second, sample n of a 440 Hz wave is sin(2π·440·n/16000)
					// scaled to 12000 of the 32767 range; n = 4 gives sin(0.691) ≈ 0.637, so 7645.
					// When loud is false every sample is 0.
					short sample = loud ? (short) (12000 * Math.sin(2 * Math.PI * 440 * n / 16000)) : 0;
					data[i] = (byte) sample;
					data[i + 1] = (byte) (sample >> 8);
				}
				// Reports the full requested size as read on each call.
				return size;
			}
		});
	}

	/**
	 * setup() takes the screen through create, start, resume and becoming visible, so its views
	 * can be found and clicked.
	 */
	private CheckActivity check() {
		return Robolectric.buildActivity(CheckActivity.class).setup().get();
	}

	/**
	 * Preference file holding the login fields, the guest take counter and the study index.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences("WYLoginConfig", Context.MODE_PRIVATE);
	}

	/** Records until the bar runs out, then waits for the result popup and gives its picture. */
	private int recordAndScore(CheckActivity check) {
		click(check, R.id.recordButton);
		assertTrue(check.findViewById(R.id.recordButton).isSelected());
		// Numbered before waiting, so the lambda compares against this take's place among the
		// sorted files.
		int count = ++takes;
		waitFor(() -> { // the microphone gave its 6 s
			File[] files = new File(app.getFilesDir(), "record").listFiles();
			if (files == null || files.length < count) {
				return false;
			}
			// listFiles gives no set order, so names are sorted and the count-th one is taken as
			// this take.
			Arrays.sort(files);
			// A full take is the 44-byte WAV header plus 16000 samples a second × 2 bytes × 6
			// seconds = 192044 bytes.
			return files[count - 1].length() == 44 + 16000 * 2 * 6;
		});
		// The progress bar runs on the main looper's clock; moving it on 6 seconds ends the bar,
		// which starts the scoring that the toast announces.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertEquals("评分中，请稍候... ...", ShadowToast.getTextOfLatestToast());
		// The popup appears after the toast, so the test polls for it instead of asserting at
		// once.
		waitFor(() -> popup() != null && popup().isShowing());
		ImageView picture = popup().getContentView().findViewById(R.id.scorePopWin);
		// getCreatedFromResId gives the drawable resource the picture was loaded from, compared by
		// the tests with score_bad, score_ok or score_good.
		return shadowOf(picture.getDrawable()).getCreatedFromResId();
	}

	private PopupWindow popup() {
		return shadowOf(app).getLatestPopupWindow();
	}


	/**
	 * Silence scores bad and stores nothing; a loud tone scores good and stores phrase 1 as good.
	 * Both takes count, taking the guest counter to 2, and replay then plays the take on the
	 * second player.
	 */
	@Test
	public void silenceScoresBadAndALoudToneScoresGoodAndIsKept() {
		CheckActivity check = check();
		assertEquals("你好", shown(check));
		assertEquals(R.drawable.score_bad, recordAndScore(check));
		MediaPlayer feedback = players.get(0);
		assertTrue(feedback.isPlaying());
		assertTrue(wydb.getGoodIds().isEmpty());

		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Set between takes; because loud is volatile the source sees the change on its next read.
		loud = true;
		assertEquals(R.drawable.score_good, recordAndScore(check));
		assertTrue(feedback.isPlaying());
		assertEquals(Arrays.asList(1), wydb.getGoodIds());
		assertEquals(2, prefs().getInt("unloginRecordCount", 0));

		assertTrue(check.findViewById(R.id.replayButton).isEnabled());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		click(check, R.id.replayButton);
		assertTrue(players.get(1).isPlaying());
	}

	@Test
	public void scoresBetweenTheServersLevelsAreOk() {
		Config.scoreLow = 20;
		Config.scoreHigh = 100;
		loud = true;
		assertEquals(R.drawable.score_ok, recordAndScore(check()));
	}

	@Test
	public void afterSixScoredRecordingsAGuestIsAskedToRegister() {
		CheckActivity check = check();
		for (int i = 1; i <= 6; i++) {
			recordAndScore(check);
			assertEquals(i, prefs().getInt("unloginRecordCount", 0));
			// popup() returns the latest popup, so without this dismiss the next take's wait would
			// be met by this take's popup.
			popup().dismiss();
		}
		click(check, R.id.recordButton);
		assertFalse(check.findViewById(R.id.recordButton).isSelected());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getTitle().toString().contains("请注册"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		frames(32);
		next(check, RegisterActivity.class);
	}

	/**
	 * With a login name and password stored, the counter stays at 9 although that is past the six
	 * guest takes allowed above, and Config.userId is built as wy-android- plus the login name.
	 */
	@Test
	public void aLoggedInUserIsNotCounted() {
		prefs().edit().putString("loginName", "a@b.cn").putString("loginPass", "abc123").putInt("unloginRecordCount", 9).commit();
		recordAndScore(check());
		assertEquals(9, prefs().getInt("unloginRecordCount", 0));
		assertEquals("wy-android-a@b.cn", Config.userId);
	}

	@Test
	public void withoutNetworkOrWithWiFiOnlyOnMobileTheRecordingWaits() {
		CheckActivity check = check();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		click(check, R.id.recordButton);
		assertEquals("网络错误，请连接网络", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertFalse(check.findViewById(R.id.recordButton).isSelected());

		// A connected mobile network, so only Config.IsWiFi decides whether the user is asked.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		Config.IsWiFi = true;
		click(check, R.id.recordButton);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("需要使用流量，是否继续？", shadowOf(ask).getMessage().toString());
		assertFalse(check.findViewById(R.id.recordButton).isSelected());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		frames(32);
		assertTrue(check.findViewById(R.id.recordButton).isSelected());
	}

	@Test
	public void aSwipeShowsAnotherPhraseWithinTheProgress() {
		prefs().edit().putInt("unloginIndex", 10).commit();
		CheckActivity check = check();
		String last = shown(check);
		for (int i = 0; i < 15; i++) {
			// Alternates a left swipe (-300) and a right one (300), so both directions must change
			// the phrase.
			fling(check, i % 2 == 0 ? -300 : 300);
			String now = shown(check);
			assertNotEquals(last, now);
			assertTrue(wydb.getCheckResources(10).stream().anyMatch(bean -> bean.CNText.equals(now)));
			last = now;
		}
	}
}

/*
 * Exercises the guide pages and the study screen under Robolectric: swiping between pictures and
 * phrases, the back-twice exit that saves the reading position, reference audio, recording to a
 * WAV file, bookmarks and hard marks, and the hard and mark modes. Each test starts from
 * TestSupport's fresh install and opens the database helper on the same app to set up or read rows
 * the screens use. study() passes the mode in the type extra and a phrase id in resId. A swipe of
 * -300 moves forward and 300 moves back, as the tests at the ends show.
 */
package com.quavador.weiyu;

import static com.quavador.base.TestSupport.click;
import static com.quavador.base.TestSupport.fling;
import static com.quavador.base.TestSupport.next;
import static com.quavador.base.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quavador.base.TestSupport;
import com.quavador.weiyu.db.WYDB;

import java.io.File;
import java.io.RandomAccessFile;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GuideStudyTest {
	private Application app;
	private WYDB wydb;
	/**
	 * Players as TestSupport lists them; index 0 is the reference audio and index 1 the replay of
	 * a recording.
	 */
	private List<MediaPlayer> players;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.freshInstall();
		wydb = new WYDB(app, null, null, 1);
		players = TestSupport.players();
	}

	/**
	 * type picks the list shown (normal, hard or mark); resId is the phrase id, where mark mode
	 * opens.
	 */
	private StudyActivity study(String type, int resId) {
		Intent intent = new Intent(app, StudyActivity.class).putExtra("type", type).putExtra("resId", resId);
		return Robolectric.buildActivity(StudyActivity.class, intent).setup().get();
	}


	/**
	 * Delivers only the key-down event, straight to onKeyDown, which is where the screen handles
	 * back.
	 */
	private static void back(StudyActivity study) {
		study.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("WYLoginConfig", Context.MODE_PRIVATE);
	}

	@Test
	public void guideSwipesThroughThreePicturesToStudy() {
		Intent intent = new Intent(app, GuideActivity.class).putExtra("type", "normal");
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		ViewFlipper flipper = guide.findViewById(R.id.viewFlipper);
		assertTrue(guide.findViewById(R.id.viewFlipper3).getBackground() != null);
		fling(guide, -300);
		fling(guide, -300);
		// Two forward swipes from page 0 land on page 2, the last.
		assertEquals(2, flipper.getDisplayedChild());
		fling(guide, -300);
		StudyActivity study = next(guide, StudyActivity.class);
		assertEquals("normal", study.getIntent().getStringExtra("type"));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void guideFromHelpStaysAtTheFirstOnARightSwipeAndClosesPastTheLast() {
		Intent intent = new Intent(app, GuideActivity.class).putExtra("type", "help");
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		ViewFlipper flipper = guide.findViewById(R.id.viewFlipper);
		fling(guide, 300);
		assertEquals(0, flipper.getDisplayedChild());
		fling(guide, -300);
		fling(guide, 300);
		assertEquals(0, flipper.getDisplayedChild());
		// From page 0 the first two swipes reach page 2 and the third goes past it.
		for (int i = 0; i < 3; i++) {
			fling(guide, -300);
		}
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void studySwipesStopsAtTheEndsAndBackTwiceSavesTheProgress() {
		StudyActivity study = study("normal", 0);
		assertEquals("你好", shown(study));
		fling(study, 300);
		assertEquals("你好", shown(study));
		fling(study, -300);
		fling(study, -300);
		assertEquals("再见", shown(study));
		back(study);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		back(study);
		assertTrue(study.isFinishing());
		assertEquals(2, prefs().getInt("unloginIndex", 0));
		assertTrue(prefs().getBoolean("hasOpenApp", false));

		StudyActivity again = study("normal", 0);
		assertEquals("再见", shown(again));
		// Sixty forward swipes must end on 一公斤苹果, so once the end is reached further swipes leave
		// the last phrase shown.
		for (int i = 0; i < 60; i++) {
			fling(again, -300);
		}
		assertEquals("一公斤苹果", shown(again));
	}

	@Test
	public void studyOfALoggedInUserOpensAndSavesAtTheLoginRowsProgress() {
		prefs().edit().putString("loginName", "a@b.cn").putString("loginPass", "abc123").commit();
		wydb.saveUser("a@b.cn", "abc123", 7);
		StudyActivity study = study("normal", 0);
		assertEquals("欢迎", shown(study));
		fling(study, -300);
		click(study, R.id.searchMenuTab);
		assertEquals(8, wydb.getUserIndex("a@b.cn", "abc123"));
	}

	@Test
	public void playPausesAndResumesTheReferenceAudioAndAMissingFileIsTold() {
		StudyActivity study = study("normal", 0);
		View play = study.findViewById(R.id.playButton);
		click(study, R.id.playButton);
		MediaPlayer player = players.get(0);
		assertTrue(shadowOf(player).getDataSource().toString().length() > 0);
		shadowOf(player).invokePreparedListener(); // the device's prepared event
		assertTrue(player.isPlaying());
		assertFalse(study.findViewById(R.id.recordButton).isEnabled());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		click(study, R.id.playButton);
		assertFalse(player.isPlaying());
		assertTrue(play.isSelected());
		click(study, R.id.playButton);
		shadowOf(player).invokePreparedListener();
		assertTrue(player.isPlaying());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(play.isSelected());

		// Points sentence 2's audio at a name with no file; one forward swipe on a new study shows
		// that sentence, and play then reports the missing audio in a dialog and leaves the button
		// unselected.
		wydb.getWritableDatabase().execSQL("update sent set audio = ? where id = ?", new Object[] { "gone", 2 });
		StudyActivity other = study("normal", 0);
		fling(other, -300);
		click(other, R.id.playButton);
		assertEquals("没有找到对应的音频", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		assertFalse(other.findViewById(R.id.playButton).isSelected());
	}

	@Test
	public void recordWritesAWavOfWhatWasHeardAndReplayPlaysIt() throws Exception {
		// Every byte the microphone gives is 7, so the first data byte of the WAV can be checked.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				Arrays.fill(data, offset, offset + size, (byte) 7);
				return size;
			}
		});
		StudyActivity study = study("normal", 0);
		View replay = study.findViewById(R.id.replayButton);
		assertFalse(replay.isEnabled());
		click(study, R.id.recordButton);
		assertTrue(study.findViewById(R.id.recordButton).isSelected());
		// Gives the recorder real time to take in audio before the main clock is moved on.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS); // the bar runs out and stops the recording
		assertFalse(study.findViewById(R.id.recordButton).isSelected());
		assertTrue(replay.isEnabled());
		// The replay button's tag holds the path of the file just written.
		File wav = new File(replay.getTag().toString());
		assertEquals(new File(app.getFilesDir(), "record"), wav.getParentFile());
		RandomAccessFile file = new RandomAccessFile(wav, "r");
		byte[] header = new byte[44];
		file.readFully(header);
		assertEquals("RIFF", new String(header, 0, 4));
		assertEquals("WAVE", new String(header, 8, 4));
		// Bytes 40 to 43 of a 44-byte WAV header hold the data length, little-endian; three bytes
		// suffice here, as at most 16000 × 2 × 6 = 192000 bytes are expected, below 2^24.
		int size = (header[40] & 0xff) | (header[41] & 0xff) << 8 | (header[42] & 0xff) << 16;
		assertEquals(wav.length() - 44, size);
		assertTrue(size > 0 && size <= 16000 * 2 * 6);
		// First byte after the header, which must be one of the 7s the source gave.
		assertEquals(7, file.read());
		file.close();

		click(study, R.id.replayButton);
		assertTrue(replay.isSelected());
		// The replay uses the second player, with the WAV path as its data source.
		MediaPlayer replayer = players.get(1);
		assertEquals(DataSource.toDataSource(wav.getPath()), shadowOf(replayer).getDataSource());
		assertTrue(replayer.isPlaying());
	}

	@Test
	public void bookmarkAndHardToggleOnThePhraseAndShowAgainWhenItComesBack() {
		StudyActivity study = study("normal", 0);
		View mark = study.findViewById(R.id.bookMarkBtn);
		View hard = study.findViewById(R.id.hardBtn);
		click(study, R.id.bookMarkBtn);
		assertEquals("已加入“我的书签”", ShadowToast.getTextOfLatestToast());
		click(study, R.id.hardBtn);
		assertEquals(Arrays.asList(1), wydb.getAllMarkIds());
		assertEquals(Arrays.asList(1), wydb.getAllHardIds());
		fling(study, -300);
		// Phrase 2 has no bookmark, so the button follows the phrase shown rather than the last
		// click.
		assertFalse(mark.isSelected());
		fling(study, 300);
		assertTrue(mark.isSelected());
		assertTrue(hard.isSelected());
		click(study, R.id.hardBtn);
		assertEquals("已从“我的难点”删除", ShadowToast.getTextOfLatestToast());
		click(study, R.id.bookMarkBtn);
		assertFalse(mark.isSelected());
		assertTrue(wydb.getAllMarkIds().isEmpty());
		assertTrue(wydb.getAllHardIds().isEmpty());
	}

	@Test
	public void hardModeWrapsRoundTheHardListOrToldEmptyShowsAll() {
		StudyActivity empty = study("hard", 0);
		assertEquals("目前没有难点", ShadowToast.getTextOfLatestToast());
		assertEquals("你好", shown(empty));

		wydb.addOneHard(4);
		wydb.addOneHard(9);
		StudyActivity hard = study("hard", 0);
		assertEquals(View.VISIBLE, hard.findViewById(R.id.backBtn).getVisibility());
		assertEquals("我的难点", ((TextView) hard.findViewById(R.id.pageTitle)).getText().toString());
		assertEquals("早上好", shown(hard));
		fling(hard, 300);
		assertEquals("我叫阿里木", shown(hard));
		fling(hard, -300);
		assertEquals("早上好", shown(hard));
		click(hard, R.id.backBtn);
		assertEquals("normal", next(hard, StudyActivity.class).getIntent().getStringExtra("type"));
	}

	@Test
	public void markModeOpensAtTheBookmarkedPhrase() {
		assertEquals("我叫阿里木", shown(study("mark", 9)));
	}
}

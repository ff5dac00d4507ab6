/*
 * Walks the app's screens under Robolectric to check where each control leads: the three bottom
 * tabs, every settings panel entry from every screen, saving of the study position, the Wi-Fi-only
 * switch, the about links, feedback, sharing, the test screen and the options menu. open() builds
 * any screen with the extras it needs, and openSettings() shows the panel from the gear button.
 * After each click, next() returns the screen that was started, and the test checks its type or
 * content.
 */
package com.quavador.weiyu;

import static com.quavador.base.TestSupport.click;
import static com.quavador.base.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavador.base.TestSupport;
import com.quavador.weiyu.common.Config;
import com.quavador.weiyu.widget.OneSearchItem;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.UMSocialService;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.freshInstall();
	}

	/**
	 * Every screen gets type normal; the search list's type is replaced by the int 1 with value
	 * "1", since putExtra on the same key overwrites, and the web page gets an address to load.
	 */
	private Activity open(Class<? extends Activity> screen) {
		Intent intent = new Intent(app, screen).putExtra("type", "normal");
		if (screen == SearchListActivity.class) {
			intent.putExtra("type", 1).putExtra("value", "1");
		}
		if (screen == WebViewActivity.class) {
			intent.putExtra("url", "http://home.example");
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Clicks the gear button and returns the latest popup once it is shown, so its entries can be
	 * clicked.
	 */
	private PopupWindow openSettings(Activity screen) {
		click(screen, R.id.btn_setting);
		PopupWindow panel = shadowOf(app).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		return panel;
	}

	/**
	 * Screens that carry the bottom tabs, in the order the marked table in the tab test expects.
	 */
	private static final List<Class<? extends Activity>> TABBED = Arrays.asList(StudyActivity.class,
			CheckActivity.class, SearchActivity.class, SearchListActivity.class, BookmarkActivity.class,
			LoginActivity.class, RegisterActivity.class);

	@Test
	public void everyTabOpensItsScreenAndTheCurrentOneIsMarked() {
		int[] tabs = { R.id.studyMenuTab, R.id.testMenuTab, R.id.searchMenuTab };
		List<Class<? extends Activity>> pages = Arrays.asList(StudyActivity.class, CheckActivity.class,
				SearchActivity.class);
		// 1-based index of the tab that must be selected on each TABBED screen, 0 for none;
		// SearchListActivity (s = 3) has 3, so only the search tab is selected there.
		int[] marked = { 1, 2, 3, 3, 1, 0, 0 };
		// Each tab is clicked on the same screen, including the one already marked, and must start
		// its page.
		for (int s = 0; s < TABBED.size(); s++) {
			Activity screen = open(TABBED.get(s));
			for (int t = 0; t < 3; t++) {
				View tab = screen.findViewById(tabs[t]);
				assertEquals(TABBED.get(s).getSimpleName() + " tab " + t, marked[s] == t + 1, tab.isSelected());
				if (marked[s] == 0 && t == 1) {
					assertFalse(tab.isEnabled()); // login and register lead to check themselves
					continue;
				}
				click(screen, tabs[t]);
				Activity page = next(screen, pages.get(t));
				if (t == 0) {
					assertEquals("normal", page.getIntent().getStringExtra("type"));
				}
			}
		}
	}

	@Test
	public void everySettingsEntryOpensItsScreenFromEveryScreen() {
		int[] entries = { R.id.settingLogin, R.id.settingMyHard, R.id.settingMyBookMark, R.id.settingHelp,
				R.id.settingFeedback, R.id.settingAbout };
		List<Class<? extends Activity>> pages = Arrays.asList(LoginActivity.class, StudyActivity.class,
				BookmarkActivity.class, GuideActivity.class, FeedbackActivity.class, AboutActivity.class);
		List<Class<? extends Activity>> screens = new java.util.ArrayList<>(TABBED);
		screens.addAll(Arrays.asList(AboutActivity.class, WebViewActivity.class));
		for (Class<? extends Activity> kind : screens) {
			Activity screen = open(kind);
			for (int e = 0; e < entries.length; e++) {
				// Reopened for each entry, since the click closes it.
				PopupWindow panel = openSettings(screen);
				panel.getContentView().findViewById(entries[e]).performClick();
				assertFalse(panel.isShowing());
				Activity page = next(screen, pages.get(e));
				if (e == 1) {
					assertEquals("hard", page.getIntent().getStringExtra("type"));
				}
				if (e == 3) {
					assertNotEquals("normal", page.getIntent().getStringExtra("type"));
				}
			}
			openSettings(screen).getContentView().findViewById(R.id.settingExitApp).performClick();
			assertTrue(kind.getSimpleName(), screen.isFinishing());
		}
	}

	@Test
	public void leavingEntriesSaveTheStudyProgressAndHelpKeepsTheScreen() {
		StudyActivity study = (StudyActivity) open(StudyActivity.class);
		TestSupport.fling(study, -300);
		openSettings(study).getContentView().findViewById(R.id.settingHelp).performClick();
		assertFalse(app.getSharedPreferences("WYLoginConfig", Context.MODE_PRIVATE).contains("unloginIndex"));
		click(study, R.id.playButton); // the players are still there
		assertTrue(study.findViewById(R.id.playButton).isSelected());
		openSettings(study).getContentView().findViewById(R.id.settingMyBookMark).performClick();
		assertEquals(1, app.getSharedPreferences("WYLoginConfig", Context.MODE_PRIVATE).getInt("unloginIndex", 0));
	}

	@Test
	public void wifiOnlyTurnsOnAndOff() {
		View wifi = openSettings(open(SearchActivity.class)).getContentView().findViewById(R.id.isWiFiBtn);
		wifi.performClick();
		assertTrue(Config.IsWiFi);
		assertTrue(wifi.isSelected());
		assertTrue(openSettings(open(StudyActivity.class)).getContentView().findViewById(R.id.isWiFiBtn).isSelected());
		wifi.performClick();
		assertFalse(Config.IsWiFi);
		assertFalse(wifi.isSelected());
	}

	@Test
	public void aboutOpensBothAddressesInTheWebPageAndBackCloses() {
		Activity about = open(AboutActivity.class);
		String[] urls = { "http://home.example", "http://shop.example" };
		int[] links = { R.id.linkUrl1, R.id.linkUrl2 };
		for (int i = 0; i < 2; i++) {
			click(about, links[i]);
			WebViewActivity page = next(about, WebViewActivity.class);
			assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
			page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(page.isFinishing());
		}
		click(about, R.id.aboutBack);
		assertTrue(about.isFinishing());
	}

	@Test
	public void feedbackHandsOverToTheFeedbackService() {
		open(FeedbackActivity.class);
		assertEquals(FeedbackAgent.NOTICE, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void shareFromStudyCheckAndTheListPostsThePhrase() {
		Activity study = open(StudyActivity.class);
		click(study, R.id.shareBtn);
		PopupWindow panel = shadowOf(app).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		panel.getContentView().findViewById(R.id.sinaBtn).performClick();
		assertFalse(panel.isShowing());
		assertTrue(UMSocialService.POSTS.get(0).startsWith("新浪微博: 你好 "));
		assertEquals("新浪微博 分享成功", ShadowToast.getTextOfLatestToast());
		((StudyActivity) study).onActivityResult(1, Activity.RESULT_OK, null);

		click(open(CheckActivity.class), R.id.shareBtn);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.wxBtn).performClick();
		assertTrue(UMSocialService.POSTS.get(1).startsWith("微信: 你好 "));

		SearchListActivity list = (SearchListActivity) open(SearchListActivity.class);
		// The row's share control is reached by position: child 1 of the row, its child 1, then
		// that group's child 4.
		OneSearchItem row = (OneSearchItem) ((android.view.ViewGroup) list.findViewById(R.id.searchItemList)).getChildAt(0);
		android.view.ViewGroup second = (android.view.ViewGroup) ((android.view.ViewGroup) row.getChildAt(1)).getChildAt(1);
		second.getChildAt(4).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pengyouBtn).performClick();
		assertEquals(3, UMSocialService.POSTS.size());
		list.onActivityResult(1, Activity.RESULT_OK, null);
	}

	@Test
	public void theTestScreenShowsTheSettingsPanelUnderItsFirstLine() {
		Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		click(test, R.id.testButton);
		PopupWindow panel = shadowOf(app).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		assertEquals("登录", ((TextView) panel.getContentView().findViewById(R.id.settingLogin)).getText().toString());
	}

	@Test
	public void theMenuKeyOpensEachScreensMenu() {
		for (Class<? extends Activity> kind : Arrays.asList(StudyActivity.class, CheckActivity.class,
				LoginActivity.class, RegisterActivity.class, BookmarkActivity.class, SearchListActivity.class)) {
			RoboMenu menu = new RoboMenu(app);
			assertTrue(open(kind).onCreateOptionsMenu(menu));
			assertEquals(kind.getSimpleName(), 1, menu.size());
		}
	}
}

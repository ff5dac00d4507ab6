/*
 * Drives the register and login forms, SyncData and the test screen against a local stub server
 * under Robolectric. The tests check the messages shown, the saved login in WYLoginConfig and what
 * reaches the db. Each test starts from a fresh install with a new server. reinstall wipes the db
 * and preferences, so any data found afterwards can only have come from the server. Form answers
 * arrive from background threads, so submit and waitFor keep running the main looper until the
 * message leaves the wait text.
 */
package com.quavador.weiyu;

import static com.quavador.base.TestSupport.click;
import static com.quavador.base.TestSupport.fling;
import static com.quavador.base.TestSupport.frames;
import static com.quavador.base.TestSupport.next;
import static com.quavador.base.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavador.base.TestSupport;
import com.quavador.stub.WYServer;
import com.quavador.weiyu.common.Config;
import com.quavador.weiyu.common.SyncData;
import com.quavador.weiyu.db.WYDB;
import com.quavador.weiyu.http.HttpRegister;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {
	private Application app;
	private WYServer server;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.freshInstall();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * These are the preferences the forms use: loginName is asserted after a successful form, and
	 * unloginIndex is seeded as guest progress.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences("WYLoginConfig", Context.MODE_PRIVATE);
	}

	/**
	 * A new WYDB each call reads the db file as it is now, including after reinstall has replaced
	 * it.
	 */
	private WYDB wydb() {
		return new WYDB(app, null, null, 1);
	}

	/** Fills the form as a user types it and focuses the password; gives the password field. */
	private static EditText fill(Activity form, String email, String pass, String repeat) {
		((EditText) form.findViewById(R.id.userEditInput)).setText(email);
		EditText password = form.findViewById(R.id.passEditInput);
		password.setText(pass);
		if (repeat != null) {
			((EditText) form.findViewById(R.id.repassEditInput)).setText(repeat);
		}
		password.requestFocus();
		shadowOf(form).setCurrentFocus(password); // the host keeps its own record of the focus
		return password;
	}

	private static String message(Activity form) {
		return ((TextView) form.findViewById(R.id.loginErrorInfo)).getText().toString();
	}

	/** Fills the form, taps submit and waits for the server's answer; gives the message shown. */
	private static String submit(Activity form, String email, String pass, String repeat) {
		fill(form, email, pass, repeat);
		click(form, R.id.loginSubmit);
		// The form shows WAIT while its request runs. Any other text means the answer came back; a
		// form stuck on WAIT fails the test after 10 s.
		waitFor(() -> !message(form).equals(WAIT));
		return message(form);
	}

	private static final String WAIT = "请稍候... ...";

	private RegisterActivity register() {
		return Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	private LoginActivity login() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** A new install: the app's data is gone and the db comes from the assets again. */
	private void reinstall() throws Exception {
		// The db is deleted, the prefs cleared and the db copied from the assets again, so no
		// local trace of the account is left while the server still holds it.
		app.deleteDatabase(Config.DB_NAME);
		prefs().edit().clear().commit();
		TestSupport.installDbAndEngine(app);
	}

	@Test
	public void registerSavesTheLoginAndOpensCheckAndTheSameAddressIsRefused() {
		// Guest progress of 4, set before registering, is expected to become the new account's
		// index.
		prefs().edit().putInt("unloginIndex", 4).commit();
		RegisterActivity form = register();
		assertTrue(form.findViewById(R.id.testMenuTab).isEnabled() == false);
		assertEquals("注册成功！", submit(form, "li@weiyu.cn", "abc123", "abc123"));
		next(form, CheckActivity.class);
		assertEquals("li@weiyu.cn", prefs().getString("loginName", "none"));
		assertEquals(4, wydb().getUserIndex("li@weiyu.cn", "abc123"));

		RegisterActivity again = register();
		// The same address with another password is refused by the server, and the submit button
		// is freed for another try.
		assertEquals("该邮箱已被注册", submit(again, "li@weiyu.cn", "xyz789", "xyz789"));
		assertTrue(again.findViewById(R.id.loginSubmit).isEnabled());
	}

	@Test
	public void eachFormErrorShowsItsMessage() {
		RegisterActivity form = register();
		assertEquals("请输入邮箱", submit(form, "", "abc123", "abc123"));
		assertEquals("邮箱格式不正确", submit(form, "li@weiyu", "abc123", "abc123"));
		assertEquals("请输入密码", submit(form, "li@weiyu.cn", "", ""));
		assertEquals("密码须为6-12位字母或数字", submit(form, "li@weiyu.cn", "abc", "abc"));
		assertEquals("密码须为6-12位字母或数字", submit(form, "li@weiyu.cn", "abc123abc123a", "abc123abc123a"));
		assertEquals("两次输入的密码不一致", submit(form, "li@weiyu.cn", "abc123", "abc124"));
		// The login form checks the address format too; a space in place of '@' fails it.
		assertEquals("邮箱格式不正确", submit(login(), "li weiyu.cn", "abc123", null));
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void withTheServerDownBothFormsSayShowTheFailureAndFreeTheButton() {
		// With the server stopped, nothing listens on its port, so the forms get the
		// connection-error message.
		server.stop();
		RegisterActivity form = register();
		assertEquals("连接服务器异常！", submit(form, "li@weiyu.cn", "abc123", "abc123"));
		assertTrue(form.findViewById(R.id.loginSubmit).isEnabled());
		LoginActivity login = login();
		assertEquals("连接服务器异常！", submit(login, "li@weiyu.cn", "abc123", null));
		assertTrue(login.findViewById(R.id.loginSubmit).isEnabled());
	}

	@Test
	public void aSlowServerLeavesBothFormsFreeAndTheirAnswersComeWhenItFails() throws Exception {
		RegisterActivity form = register();
		LoginActivity login = login();
		long start = System.currentTimeMillis();
		// The socket is bound but never accepts or answers, so each request hangs until it fails
		// on the client side.
		try (ServerSocket silent = new ServerSocket(0)) { // takes the request and never answers
			Config.httpUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			fill(form, "li@weiyu.cn", "abc123", "abc123");
			click(form, R.id.loginSubmit);
			fill(login, "li@weiyu.cn", "abc123", null);
			click(login, R.id.loginSubmit);
			// Both taps return within 3 s, so neither request blocks the main thread.
			assertTrue(System.currentTimeMillis() - start < 3000);
			assertEquals(WAIT, message(form));
			assertEquals(WAIT, message(login));
		}
		// Waits until both requests have failed and both buttons are enabled again.
		waitFor(() -> login.findViewById(R.id.loginSubmit).isEnabled() && form.findViewById(R.id.loginSubmit).isEnabled());
		assertEquals("连接服务器异常！", message(form));
		assertEquals("连接服务器异常！", message(login));
	}

	@Test
	public void theEnterKeyRegistersOnce() throws Exception {
		RegisterActivity form = register();
		EditText password = fill(form, "li@weiyu.cn", "abc123", "abc123");
		// Enter on the password field submits the form. A second submit would be refused because
		// the address is taken and would overwrite the message, so the success text after the
		// pause shows only one request went out.
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> !message(form).equals(WAIT));
		Thread.sleep(300); // a second request, if any, is answered by now
		frames(32);
		assertEquals("注册成功！", message(form));
	}

	@Test
	public void loginRefusesAWrongPasswordHelpsAForgottenOneAndLinksToRegister() throws Exception {
		submit(register(), "li@weiyu.cn", "abc123", "abc123");
		// After the reinstall the account exists only on the server, so the wrong password is
		// refused there and no login is saved.
		reinstall();
		LoginActivity login = login();
		assertEquals("用户名或者密码错误！", submit(login, "li@weiyu.cn", "abc999", null));
		assertEquals("none", prefs().getString("loginName", "none"));
		click(login, R.id.loginForgetPass);
		assertEquals("忘记密码", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		click(login, R.id.toRegisterPage);
		next(login, RegisterActivity.class);
	}

	@Test
	public void loginWithNoProgressOnTheServerKeepsThisDevicesProgress() throws Exception {
		submit(register(), "li@weiyu.cn", "abc123", "abc123");
		reinstall();
		// The account was never pushed, so the server's copy has no lastTime and saveWebData keeps
		// the local copy. That is why the guest progress of 6 is expected as the login's index.
		prefs().edit().putInt("unloginIndex", 6).commit();
		LoginActivity login = login();
		submit(login, "li@weiyu.cn", "abc123", null);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, CheckActivity.class);
		assertEquals(6, wydb().getUserIndex("li@weiyu.cn", "abc123"));
	}

	@Test
	public void bookmarksAndHardItemsReachAnotherInstallThroughExitAndLogin() throws Exception {
		submit(register(), "li@weiyu.cn", "abc123", "abc123");
		StudyActivity study = Robolectric.buildActivity(StudyActivity.class,
				new Intent(app, StudyActivity.class).putExtra("type", "normal")).setup().get();
		// Marks the first phrase, moves on two phrases and marks that one as hard. These are
		// expected back later as mark 1, hard 3 and progress 2.
		click(study, R.id.bookMarkBtn);
		fling(study, -300);
		fling(study, -300);
		click(study, R.id.hardBtn);
		frames(1100); // a new second, so this device's copy is the newer
		// A collection row added directly to the db, expected back as "word10".
		new WYDB(app, null, null, 1).addOneCollect(10, "word");
		click(study, R.id.btn_setting);
		PopupWindow panel = shadowOf(app).getLatestPopupWindow();
		// Exit from the settings popup is the path that pushes this device's data before the
		// screen finishes.
		panel.getContentView().findViewById(R.id.settingExitApp).performClick();
		waitFor(study::isFinishing);

		reinstall();
		LoginActivity login = login();
		submit(login, "li@weiyu.cn", "abc123", null);
		// Waits until the check screen has been requested; by then the pulled data is expected in
		// the db.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, CheckActivity.class);
		WYDB wydb = wydb();
		assertEquals(Arrays.asList(1), wydb.getAllMarkIds());
		assertEquals(Arrays.asList(3), wydb.getAllHardIds());
		assertEquals(Arrays.asList("word10"), wydb.getAllCollectIds());
		assertEquals(2, wydb.getUserIndex("li@weiyu.cn", "abc123"));

		reinstall(); // a launch with a saved login pulls the data too
		prefs().edit().putString("loginName", "li@weiyu.cn").putString("loginPass", "abc123").commit();
		Robolectric.buildActivity(LaunchActivity.class).setup();
		// Polls the db because the launch's pull gives no screen change to wait on.
		waitFor(() -> new WYDB(app, null, null, 1).getAllHardIds().equals(Arrays.asList(3)));
	}

	@Test
	public void aPullKeepsThisDevicesCopyWhenItIsTheNewer() {
		submit(register(), "li@weiyu.cn", "abc123", "abc123");
		WYDB wydb = wydb();
		// After the push the server holds mark 1 with its lastTime. The wait and mark 5 make the
		// local copy newer, so the pull in saveWebData returns early and keeps [1, 5] instead of
		// replacing it with [1].
		wydb.addOneMark(1);
		SyncData sync = new SyncData(app);
		// A one-element array lets the lambda count callbacks; each push or pull calls it once
		// when its request ends.
		int[] done = new int[1];
		sync.setCallback(() -> done[0]++);
		sync.getSyncDataFromDevice("li@weiyu.cn", "abc123");
		waitFor(() -> done[0] == 1);
		frames(1100);
		wydb.addOneMark(5);
		sync.getSyncDataFromWeb("li@weiyu.cn", "abc123");
		waitFor(() -> done[0] == 2);
		assertEquals(Arrays.asList(1, 5), wydb.getAllMarkIds());
	}

	@Test
	public void theTestScreensButtonsPushAndPullItsAccount() throws Exception {
		HttpRegister account = new HttpRegister();
		account.execute("user@", "YOUR_PASSWORD");
		// Blocks until the register finishes, so the account exists on the server before the
		// screen pushes for it.
		account.get(5, TimeUnit.SECONDS);
		WYDB wydb = wydb();
		// A local login row with progress 3 plus mark 7, which the test screen's push button sends
		// for this account.
		wydb.clearLoginAndSaveTable("user@", "YOUR_PASSWORD", 3);
		wydb.addOneMark(7);
		TestAniActivity test = Robolectric.buildActivity(TestAniActivity.class).setup().get();
		click(test, R.id.getDeviceDataBtn);
		// Gives the push time to reach the server before the reinstall wipes local data.
		frames(1100);

		reinstall();
		TestAniActivity other = Robolectric.buildActivity(TestAniActivity.class).setup().get();
		click(other, R.id.getWebDataBtn);
		// After the reinstall, mark 7 can only have come from the server through the pull button.
		waitFor(() -> wydb().getAllMarkIds().equals(Arrays.asList(7)));
	}
}

/*
 * Runs the login screen: the email and password are checked for format locally, the network state
 * is checked, and an HttpLogin task is started with a watcher thread that cancels it after 10
 * seconds. The server status picks the outcome; on success the credentials go into the
 * "WYLoginConfig" preferences, a data sync runs, and its callback saves the user to WYDB and opens
 * the check page. The submit button is disabled while a request is running and is re-enabled on
 * the success, failure and timeout paths. The one error TextView also shows progress and success
 * messages.
 */
package com.quavador.weiyu;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavador.base.BaseActivity;
import com.quavador.weiyu.common.Config;
import com.quavador.weiyu.common.MenuTab;
import com.quavador.weiyu.common.SettingTab;
import com.quavador.weiyu.common.SyncData;
import com.quavador.weiyu.db.WYDB;
import com.quavador.weiyu.http.HttpLogin;
import com.quavador.weiyu.http.WYHttpStatus;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private MenuTab menuTab;
	private WYDB wydb;
	private SettingTab settingTab;
	private String tag = "LoginActivity";
	
	// Values for email and password at the time of the login attempt.
	private String mEmail; //选项1“邮箱”
	private String mPassword; //选项2“密码”
	
	private TextView toRegisterPage; // 登录界面---转到注册界面
	private EditText mEmailView; //登录界面---选项1的输入框
	private EditText mPasswordView; //登录界面---选项2的输入框
	private TextView loginErrorInfo; //登录界面---错误提示的信息
	private TextView loginForgetPass; //登录界面---忘记密码的请求按钮
	private Button loginSubmit;	//登录界面---提交登录信息的按钮
	
	/**
	 * Holds the last getAPNType result; toLogin treats both -1 and 0 as unusable.
	 */
	private int netCode = 0; //记录网络连接 状态
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_login);
		
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_login, menu);
		return true;
	}

	private void initView() {
		// Kept as a field because the sync callback in gotoLogin writes the logged-in user through
		// it.
		wydb = new WYDB(this, null, null, 1);
		
		menuTab = new MenuTab(this);
		menuTab.setSelected(0);
		menuTab.getCheckBtn().setEnabled(false);
		
		settingTab = new SettingTab(this);
		// Two of the three panel callbacks only close the panel; the exit callback saves sync data
		// before leaving the app.
		settingTab.setClick(new SettingTab.BeforeClickSettingPanel() {
			@Override
			public void onClickTemp() {
				settingTab.dismissSetPop();
			}
			
			@Override
			public void onClickExitApp() {
				saveSynDataAndExitApp();
			}
			
			@Override
			public void onClick() {
				settingTab.dismissSetPop();
			}
		});
		
		toRegisterPage = (TextView) this.findViewById(R.id.toRegisterPage);
		mEmailView = (EditText) this.findViewById(R.id.userEditInput);
		mPasswordView = (EditText) this.findViewById(R.id.passEditInput);
		loginErrorInfo = (TextView) this.findViewById(R.id.loginErrorInfo);
		loginForgetPass = (TextView) this.findViewById(R.id.loginForgetPass);
		loginSubmit = (Button) this.findViewById(R.id.loginSubmit);
		addEvent();
	}
	
	private void addEvent(){
		loginSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLogin();
			}
		});
		toRegisterPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
				Config.pageEffect(LoginActivity.this);
			}
		});
		mEmailView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on focus gained and lost alike, so moving between fields always clears the
				// message.
				hideError();
			}
		});
		mPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				hideError();
			}
		});
		loginForgetPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showForgetPass();
			}
		});
		mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Soft-keyboard actions usually pass a null event, so only a real Enter key event
				// starts a login; returning false leaves default handling in place.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					toLogin();
				}
				return false;
			}
		});
		mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					toLogin();
				}
				return false;
			}
		});
	}
	
	private void toLogin(){
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		if (attemptLogin()) {
			netCode = getAPNType(this);
			Log.d(tag, "当前网络状态" + netCode);
			// Both -1 and 0 block the request, which is stricter than the launch screen's -1-only
			// check.
			if ((netCode == -1) || (netCode == 0)) {
				showError("目前没有网络或者网络信号弱");
			} else {
				Log.d("login btn click ---", "show please wait ...");
				// Disabled to stop repeat submissions until one of the result paths in gotoLogin
				// re-enables it.
				loginSubmit.setEnabled(false);
				showError("请稍候... ...");
				gotoLogin(mEmail, mPassword);
			}
		}
	}

	private void showForgetPass() {
		new AlertDialog.Builder(this).setTitle("忘记密码")
		.setMessage("忘记密码：\n客服电话：010-5550100\n客服QQ：123456789")
		.setNegativeButton("知道了", null).show();
	}

	public boolean attemptLogin() {
		boolean valid = true;
		// Reset errors.
		hideError();

		// Store values at the time of the login attempt.
		mEmail = mEmailView.getText().toString();
		mPassword = mPasswordView.getText().toString();

		if (TextUtils.isEmpty(mEmail)) {
			showError(getString(R.string.login_user_empty));
			valid = false;
		} else {
			Pattern p = Pattern.compile("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+[a-zA-Z0-9]{2,4}$");
			Matcher m = p.matcher(mEmail);
			if (!m.matches()) {
				showError(getString(R.string.login_user_invalid));
				valid = false;
			} else {
				if (TextUtils.isEmpty(mPassword)) {
					showError(getString(R.string.login_pass_empty));
					valid = false;
				} else {
					// matches() must cover the whole string: 6 to 12 letters or digits, so
					// "abc_123" fails on the underscore and a 13-character password fails on
					// length.
					Pattern p1 = Pattern.compile("[a-zA-Z0-9]{6,12}");
					Matcher m1 = p1.matcher(mPassword);
					if (!m1.matches()) {
						showError(getString(R.string.login_pass_invalid));
						valid = false;
					}
				}
			}
		}
		return valid;
	}

	private void showError(String str) {
		Log.d(tag, "showError-------------:" + str);
		loginErrorInfo.setVisibility(View.VISIBLE);
		loginErrorInfo.setText(str);
	}

	private void hideError() {
		// INVISIBLE keeps the view's space in the layout, so the form does not shift when messages
		// appear.
		loginErrorInfo.setVisibility(View.INVISIBLE);
		loginErrorInfo.setText("");
	}

	private void gotoCheckPage() {
		Intent intent = new Intent(this, CheckActivity.class);
		startActivity(intent);
		Config.pageEffect(this);
	}
	
	private void gotoLogin(final String nameStr, final String passStr) {
		final HttpLogin httpLogin = new HttpLogin();
		httpLogin.setLoginStatus(new WYHttpStatus() {
			@Override
			public void HttpSuccess(JSONObject data) {
				Log.d(tag, "success get data" + data.toString());
				try {
					// Status 1 means success, 2 shows the server-error message, and any other
					// number shows the wrong-credentials message.
					if (Integer.parseInt(data.getString("status")) == 1) {
						showError("登录成功！");
						try {
							Log.d("get result", "---1---");
							SharedPreferences share = getSharedPreferences("WYLoginConfig", MODE_PRIVATE);
							int progressLocal = share.getInt("unloginIndex", 0);
							// Progress is nested under data.Login as a string; a non-numeric value
							// throws NumberFormatException and is handled by the outer catch.
							final int progressWeb = Integer.parseInt(data.getJSONObject("data").getJSONObject("Login").getString("progress"));
							SharedPreferences.Editor editor = share.edit();
							editor.putString("loginName", nameStr);
							editor.putString("loginPass", passStr);
							
							final int progress;
							// Example: server progress 0 and local unloginIndex 5 resets
							// loginIndex to 0 and uses 5; server progress 12 uses 12 and leaves
							// loginIndex untouched.
							if (progressWeb <= 0) {
								editor.putInt("loginIndex", 0);
								progress = progressLocal;
							} else {
								progress = progressWeb;
							}
							// commit writes synchronously; the saved loginName is what the launch
							// screen checks on later starts to begin a sync.
							editor.commit();
							loginSubmit.setEnabled(true);
							
							Log.d("nameStr", nameStr);
							Log.d("progress", progress + "");
							
							SyncData synData = new SyncData(LoginActivity.this);
							// Navigation waits for the sync callback: the user is saved first, the
							// index is set only when the server had no progress, and then the
							// check page opens.
							synData.setCallback(new SyncData.SyncHttp() {
								@Override
								public void callback() {
									Log.d("progress web :", progressWeb + "--");
									wydb.saveUser(nameStr, passStr, progress);
									if (progressWeb <= 0) {
										wydb.setUserIndex(nameStr, passStr, progress);
									}
									gotoCheckPage();
								}
							});
							synData.getSyncDataFromWeb(nameStr, passStr);

						} catch (JSONException e) {
							loginSubmit.setEnabled(true);
							showError("连接服务器异常！");
							e.printStackTrace();
						}
					} else if (Integer.parseInt(data.getString("status")) == 2) {
						loginSubmit.setEnabled(true);
						showError("连接服务器异常！");
					} else {
						loginSubmit.setEnabled(true);
						showError("用户名或者密码错误！");
					}
				} catch (NumberFormatException e) {
					loginSubmit.setEnabled(true);
					showError("连接服务器异常！");
					e.printStackTrace();
				} catch (JSONException e) {
					loginSubmit.setEnabled(true);
					showError("连接服务器异常！");
					e.printStackTrace();
				}
			}

			@Override
			public void HttpFailed() {
				Log.d(tag, "fail get data");
				loginSubmit.setEnabled(true);
				showError("连接服务器异常！");
			}
		});
		// Starts the request task with the name and password as its parameters; results come back
		// through the WYHttpStatus callbacks set above.
		httpLogin.execute(nameStr, passStr);
		// waits for the answer off the main thread, so the screen stays free and the answer can come
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// get blocks this thread for up to 10 seconds; the result is only logged,
					// since the outcome is handled by the status callbacks.
					Log.d("login result ---", httpLogin.get(10, TimeUnit.SECONDS).toString());
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (TimeoutException e) {
					Log.d("timeoutException ", "-----------------------------");
					// Cancels the request with interruption, then restores the button and message
					// on the main thread, where the views must be updated.
					httpLogin.cancel(true);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loginSubmit.setEnabled(true);
							showError("连接服务器异常！");
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}
}

/*
 * Runs a sign-up screen that checks an email, a password and a repeated password, then sends the
 * registration request and handles its answer. A submit tap or an Enter key event in any field
 * calls toRegister. That method hides the keyboard, runs attemptRegister and checks the network.
 * Only after that does gotoRegister start HttpRegister. The submit button stays disabled from
 * sending until success, a failure status, a parse error, HttpFailed or a 10-second timeout
 * re-enables it. On success the name and pass returned by the server go into the "WYLoginConfig"
 * preferences and the WYDB user record, and CheckActivity opens.
 */
package com.quavador.weiyu;

import android.content.Context;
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
import com.quavador.weiyu.db.WYDB;
import com.quavador.weiyu.http.HttpRegister;
import com.quavador.weiyu.http.WYHttpStatus;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	

	/**
	 * Filled from getAPNType on each submit; toRegister treats -1 and 0 as no usable network.
	 */
	private int netCode = 0;
	private String tag = "RegisterActivity";
	
	private TextView toLoginPage;
	private EditText mEmailView;
	private EditText mPasswordView;
	/**
	 * mEmail and mPassword are set by attemptRegister and read by toRegister afterwards, so
	 * validation must run before gotoRegister is called.
	 */
	private String mEmail;
	private String mPassword;
	private TextView loginErrorInfo;
	private Button loginSubmit;
	private SettingTab settingTab;
	private MenuTab menuTab;
	private WYDB wydb;
	private EditText repeatPasswordView;
	private String repeatPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.activity_login, menu);
		return true;
	}

	private void initView() {
		Log.d(tag, "initView---");
		
		// This database helper is used only on a successful registration, to store the returned
		// user.
		wydb = new WYDB(this, null, null, 1);
		menuTab = new MenuTab(this);
		// Tab 0 is marked selected, and its check button is disabled while this screen is shown.
		menuTab.setSelected(0);
		menuTab.getCheckBtn().setEnabled(false);
		settingTab = new SettingTab(this);
		// In the settings panel, the first two actions only close the popup, and exit saves sync
		// data before leaving the app.
		settingTab.setClick(new SettingTab.BeforeClickSettingPanel() {
			@Override
			public void onClick() {
				settingTab.dismissSetPop();
			}

			@Override
			public void onClickTemp() {
				settingTab.dismissSetPop();
			}

			@Override
			public void onClickExitApp() {
				saveSynDataAndExitApp();
			}
		});
		
		toLoginPage = (TextView)findViewById(R.id.toLoginPage);
		mEmailView = (EditText) findViewById(R.id.userEditInput);
		mPasswordView = (EditText) findViewById(R.id.passEditInput);
		repeatPasswordView = (EditText) findViewById(R.id.repassEditInput);
		loginErrorInfo = (TextView) findViewById(R.id.loginErrorInfo);
		loginSubmit = (Button) findViewById(R.id.loginSubmit);
		addEvent();
	}

	private void addEvent() {
		
		loginSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toRegister();
			}
		});

		toLoginPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login screen is started without finishing this one, and the page transition
				// effect is applied after startActivity.
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				startActivity(intent);
				Config.pageEffect(RegisterActivity.this);
			}
		});
		
		//输入框焦点变化时隐藏错误
		mEmailView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// This fires both when a field gains focus and when it loses it, so moving between
				// fields always clears a stale message.
				hideError();
			}
		});
		mPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				hideError();
			}
		});
		
		repeatPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				hideError();
			}
		});

		//监听软件盘enter键
		mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only an editor action that carries an Enter KeyEvent submits; an action with a
				// null event does nothing, and returning false leaves default handling in place.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					toRegister();
				}
				return false;
			}
		});
		
		mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					toRegister();
				}
				return false;
			}
		});
		repeatPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					toRegister();
				}
				return false;
			}
		});
	}
	
	public boolean attemptRegister() {
		boolean valid =true;
		hideError();
		//获取输入框的值
		mEmail = mEmailView.getText().toString();
		mPassword = mPasswordView.getText().toString();
		repeatPassword = repeatPasswordView.getText().toString(); 
		
		if(TextUtils.isEmpty(mEmail)){
			//如果为空
			showError(getString(R.string.login_user_empty));
			valid = false;
		}else{
			Pattern p = Pattern.compile("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+[a-zA-Z0-9]{2,4}$");
			Matcher m = p.matcher(mEmail);
			
			if (!m.matches()){
				showError(getString(R.string.login_user_invalid));
				valid = false;
			}else{
				if(TextUtils.isEmpty(mPassword)){
					//如果密码栏为空
					showError(getString(R.string.login_pass_empty));
					valid = false;
				}else{
					// matches() must cover the whole string, so the password needs 6 to 12 ASCII
					// letters or digits only: "abc123" passes, while "abc12!" and "abc" fail.
					Pattern passPattern = Pattern.compile("[a-zA-Z0-9]{6,12}");
					Matcher passMatcher = passPattern.matcher(mPassword);
					
					if (!passMatcher.matches()){
						showError(getString(R.string.login_pass_invalid));
						valid = false;
					}else{
						// The comparison is exact and case-sensitive, and it is reached only when
						// the password already has a valid format.
						if(!mPassword.equals(repeatPassword)){
							//密码不相等
							showError(getString(R.string.login_pass_not_same));
							valid = false;
						}
					}
				}
			}
		}
		return valid;
	}

	private void toRegister() {
		//隐藏软件盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    
		boolean valid = attemptRegister();
		if(!valid){
			return;
		}
		
		// The network check runs only after input passes validation, so an invalid form never
		// reports a network problem.
		netCode = getAPNType(this);
		
		Log.d(tag, "当前网络状态" + netCode);

		if(netCode == -1 || netCode == 0){
			showError("目前没有网络或者网络信号弱");
		}else{
			// Disabling submit blocks duplicate requests; every later outcome path turns it back
			// on.
			loginSubmit.setEnabled(false);
			// The error label also shows this waiting message.
			showError("请稍候... ...");
			gotoRegister(mEmail, mPassword);
		}
	}
	
	//显示错误提示
	private void showError(String text){
		loginErrorInfo.setVisibility(View.VISIBLE);
		loginErrorInfo.setText(text);
	}
	
	//隐藏错误提示
	private void hideError(){
		loginErrorInfo.setVisibility(View.INVISIBLE);
		// INVISIBLE keeps the label's layout space, so the form does not shift when messages come
		// and go.
		loginErrorInfo.setText("");
	}
	
	private void gotoCheckPage(){
		Intent intent = new Intent(this, CheckActivity.class);
		startActivity(intent);
		Config.pageEffect(this);
	}

	private void gotoRegister(final String nameStr ,final String passStr){
		final HttpRegister httpRegister = new HttpRegister();
		httpRegister.setLoginStatus(new WYHttpStatus() {
			@Override
			public void HttpSuccess(JSONObject data) {
				Log.d(tag, "success get data");
				try {
					//根据status 状态判断是否成功
					try {
						// The status arrives as a string and is parsed to an int: 1 is success, 2
						// a server error, 0 a server-supplied message, and any other number is
						// shown as wrong credentials. A non-numeric status throws
						// NumberFormatException, which the outer catch turns into the server-error
						// message.
						if(Integer.parseInt(data.getString("status")) == 1){
							//成功
							showError("注册成功！");
							
							// These locals shadow the method parameters, so the name and pass
							// stored are the ones in the response's data.Login object, not the
							// typed values.
							String nameStr = data.getJSONObject("data").getJSONObject("Login").getString("name");
							String passStr = data.getJSONObject("data").getJSONObject("Login").getString("pass");
							SharedPreferences share = getSharedPreferences("WYLoginConfig",Context.MODE_PRIVATE);
							// The stored "unloginIndex" value, 0 if absent, is passed with the new
							// user into saveUser.
							int progress = share.getInt("unloginIndex", 0);
							SharedPreferences.Editor editor = share.edit();
							
							editor.putString("loginName", nameStr);
							editor.putString("loginPass", passStr);
							editor.commit();
							wydb.saveUser(nameStr, passStr, progress);
							
							loginSubmit.setEnabled(true);
							gotoCheckPage();
						}else if(Integer.parseInt(data.getString("status")) == 2){
							//服务器异常
							loginSubmit.setEnabled(true);
							showError("连接服务器异常！");
						}else if(Integer.parseInt(data.getString("status")) == 0){
							//显示服务器返回的信息
							loginSubmit.setEnabled(true);
							showError(data.getString("info"));
						}else{
							loginSubmit.setEnabled(true);
							showError("用户名或者密码错误！");
						}
					} catch (JSONException e) {
						loginSubmit.setEnabled(true);
						showError("连接服务器异常！");
						e.printStackTrace();
					}
				} catch (NumberFormatException e) {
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
		// The typed email and password are passed in that order as the request arguments.
		httpRegister.execute(nameStr, passStr);

		// waits for the answer off the main thread, so the screen stays free and the answer can come
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// get blocks this worker thread for up to 10 seconds and logs the result.
					// Interruption or an execution error is only printed, and the button is left
					// as it is.
					Log.d("login result ---",httpRegister.get(10, TimeUnit.SECONDS).toString());
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (TimeoutException e) {
					Log.d("timeoutException ","-----------------------------");
					//超时之后处理
					httpRegister.cancel(true);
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

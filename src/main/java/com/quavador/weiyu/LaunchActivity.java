/*
 * Plays a bundled launch video on a splash screen while two other jobs start at the same time: the
 * speech engine is created through BaseActivity with this activity as its load listener, and score
 * thresholds are fetched over HTTP. When the engine reports success, the bundled database is
 * copied into the app's database folder if it is missing, and a sync starts if login credentials
 * are stored. When the video ends, the network state decides whether to show a no-network dialog
 * or go on to the guide or main page. Config.DB_PATH, set in onCreate, is the shared state that
 * the copy step reads later.
 */
package com.quavador.weiyu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.RelativeLayout;

import com.quavador.base.BaseActivity;
import com.quavador.weiyu.common.Config;
import com.quavador.weiyu.common.MyVideoView;
import com.quavador.weiyu.common.SyncData;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends BaseActivity implements BaseActivity.OnSpeechEngineLoaded{
	
	private static String tag = "LaunchActivity";
	/**
	 * Request code for the wireless-settings screen opened from showNetworkDialog;
	 * onActivityResult matches it to retry engine creation.
	 */
	private static int SETTING_RESULT_CODE = 101;

	private MyVideoView videoView;
	private SyncData synData;
	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "---onCreate---");
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_launch);
		// The parent folder of the database path plus a trailing slash; backupDatabase appends
		// DB_NAME directly, so the slash is required, and this must run before the engine can
		// report success.
		Config.DB_PATH = getDatabasePath(Config.DB_NAME).getParent() + "/";
		
		// Passes this activity as the OnSpeechEngineLoaded listener, so the result comes back
		// through onLoadSuccess or onLoadError.
		createEngineAndRecorder(this);
		loadVideo();
		getScoreLevel();
	}

	@Override
	protected void onDestroy() {
		Log.d(tag, "onDestroy");
		super.onDestroy();
		deleteEngineAndRecorder();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the request code is checked, so leaving settings by any means, including Back,
		// retries the engine load.
		if (requestCode == SETTING_RESULT_CODE) {
			createEngineAndRecorder(this);
		}
	}

	@Override
	public void onLoadSuccess() {
		Log.d(tag, "SpeechEngine onLoadSuccess");
		// Hands the work to the main thread, where the database copy and the sync start run.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				backupDatabase();
			}
		});
	}

	@Override
	public void onLoadError() {
		Log.d(tag, "SpeechEngine onLoadError");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This dialog's cancel button finishes the activity, so a failed engine load
				// either retries through settings or closes the screen.
				showNetworkDialog(R.string.connect_server_failed);
			}
		});
	}

	private void loadVideo() {
		videoView = (MyVideoView) this.findViewById(R.id.videoView);
		RelativeLayout mainLayout = (RelativeLayout) this.findViewById(R.id.launchLine);
		mainLayout.setDrawingCacheEnabled(false);
		
		// An android.resource URI built from the package name and the raw resource id addresses
		// the clip packaged in the app.
		String fileName = "android.resource://" + this.getPackageName() + "/" + R.raw.launch;
		videoView.setVideoURI(Uri.parse(fileName));
		videoView.requestFocus();
		
		// Playback starts only once the player is prepared, and completion drives navigation, so
		// the page is left only after the whole clip has played.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.d("--setOnPreparedListener-", "finish ---------");
				videoView.start();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				loadFinish();
			}
		});
	}

	private void loadFinish() {
		int apnInt = getAPNType(this);
		Log.d("---------appInt----- :", apnInt + "");
		// Only -1 from getAPNType counts as no network here; any other value, including 0, goes
		// straight on.
		if (apnInt == -1) {
			showSetNetDialog(this);
		} else {
			entryPage();
		}
	}
	
	/**
	 * 进入系统的页面----已打开过应用进入主页面，否则进入引导页面
	 */
	private void entryPage() {
		SharedPreferences share = this.getSharedPreferences("WYLoginConfig", Activity.MODE_PRIVATE);
		// A missing key reads as false, so a fresh install always lands on the guide page.
		boolean hasOpenApp = share.getBoolean("hasOpenApp", false);
		Log.d("----hasOpenApp----", "" + hasOpenApp);

		if (hasOpenApp) {
			gotoMainPage();
		} else {
			gotoGuidePage();
		}
	}
	
	private void gotoGuidePage() {
		Intent intent = new Intent(this, GuideActivity.class);
		Bundle b = new Bundle();
		b.putString("type", "normal");
		intent.putExtras(b);
		this.startActivity(intent);
		// The transition effect is applied right after the new page starts; this activity is not
		// finished here.
		Config.pageEffect(this);
	}

	private void gotoMainPage() {
		Intent intent = new Intent(this, StudyActivity.class);
		Bundle b = new Bundle();
		b.putString("type", "normal");
		intent.putExtras(b);
		this.startActivity(intent);
		Config.pageEffect(this);
	}

	private void backupDatabase() {
		Log.d(tag, "backupDatabase========");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The copy runs only when the file is absent, so an existing database is never
				// overwritten.
				File mDB = new File(Config.DB_PATH + Config.DB_NAME);
				if (!mDB.exists()) {
					Log.d("backupDatabase", "not exist");
					File f = new File(Config.DB_PATH);
					if (!f.exists()) {
						f.mkdir();
					}

					InputStream is = null;
					OutputStream os = null;
					try {
						is = getBaseContext().getAssets().open(Config.DB_NAME);
						os = new FileOutputStream(Config.DB_PATH + Config.DB_NAME);

						// Copies in 1 KB chunks; the loop stops when read returns 0 or -1 at end
						// of stream.
						byte[] buffer = new byte[1024];
						int length;
						while ((length = is.read(buffer)) > 0) {
							os.write(buffer, 0, length);
						}
						os.flush();
						os.close();
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
						// a copy cut short is removed, so the next start copies it again
						try {
							if (os != null) {
								os.close();
							}
							if (is != null) {
								is.close();
							}
						} catch (Exception closeError) {
							closeError.printStackTrace();
						}
						mDB.delete();
					}
				}
				// Sync is attempted whether the copy was skipped, succeeded or failed.
				setDeviceSynData();
			}
		});
	}

	private void setDeviceSynData() {
		Log.d(tag, "=========================begin setDeviceSynData-------");
		synData = new SyncData(this);
		SharedPreferences share = this.getSharedPreferences("WYLoginConfig", Activity.MODE_PRIVATE);
		// "none" is the default for missing keys; only the name is tested, so sync runs whenever a
		// login name was saved.
		final String LoginName = share.getString("loginName", "none");
		final String LoginPass = share.getString("loginPass", "none");
		if (!LoginName.equals("none")) {
			Log.d("setDeviceSynData-----", "--------------not " + LoginName);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					synData.getSyncDataFromWeb(LoginName, LoginPass);
				}
			});
		}
	}

	public void showSetNetDialog(final Context context) {
		final Activity activity = this;
		AlertDialog.Builder alert = new AlertDialog.Builder(context).setTitle("没有网络").setMessage("请连接网络以同步学习数据")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 跳转网络设置
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							activity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
						} else {
							activity.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}
						exitApp();
					}
				});
		alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining the dialog continues offline to the guide or main page.
				entryPage();
			}
		}).show();
	}

	private void showNetworkDialog(int messageId) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.dialog_tips);
		alert.setMessage(messageId);

		DialogInterface.OnClickListener settingButtonClicked = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent;
				// Older versions instead target the settings app's WirelessSettings component with
				// a VIEW action.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}

				startActivityForResult(intent, SETTING_RESULT_CODE);
			}
		};
		alert.setPositiveButton(R.string.dialog_setting, settingButtonClicked);

		DialogInterface.OnClickListener cancelButtonClicked = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};
		alert.setNegativeButton(R.string.dialog_cancel, cancelButtonClicked);
		// Not cancelable, so the user must pick either retry-through-settings or finish.
		alert.setCancelable(false);
		alert.create().show();
	}
	
	private void getScoreLevel(){
		 aq = new AQuery(this);
		try {
			String url = Config.httpUrl + "levels/getScoreLevel";
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject data, AjaxStatus status) {
					try {
						// The status arrives as a string and is parsed to an int; a non-numeric
						// status or missing key lands in the catches below, and the thresholds in
						// Config keep their previous values unless status is 1.
						if (data != null && Integer.parseInt(data.getString("status")) == 1 ) {
							Log.d("data.data", data.getJSONObject("data").toString());
							Config.scoreHigh = data.getJSONObject("data").getInt("scoreHigh");
							Config.scoreLow = data.getJSONObject("data").getInt("scoreLow");
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			// Allows the request 1000 ms before it times out, so a slow server just leaves the
			// thresholds unchanged.
			cb.timeout(1000);
			aq.ajax(url, null, JSONObject.class, cb);

		} catch (Exception e) {
			Log.d(tag, "not find res");
		}
	}
}

/*
 * Base class for the app's activities. Each instance joins a shared static stack in onCreate and
 * leaves it in onDestroy, and the analytics agent is told of every resume and pause. Subclasses
 * can build the speech engine and recorder on a background thread. That thread sets the static
 * engine handle and recorder shared by all activities, then notifies a listener, and
 * deleteEngineAndRecorder releases both. Exiting finishes every activity on the stack;
 * saveSynDataAndExitApp first syncs the saved login's data when a mobile or Wi-Fi network is
 * active.
 */
package com.quavador.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import com.quavador.AIEngine;
import com.quavador.weiyu.common.Config;
import com.quavador.weiyu.common.SyncData;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {
	/**
	 * Shared by all activities; set by the worker thread in createEngineAndRecorder and cleared by
	 * deleteEngineAndRecorder.
	 */
	public static AIRecorder recorder = null;
	/**
	 * Native engine handle; 0 means no engine exists, which deleteEngineAndRecorder checks before
	 * freeing it.
	 */
	public static long engine = 0;
	/**
	 * Holds every live BaseActivity in creation order, so the top element is the most recently
	 * created one.
	 */
	protected static Stack<Activity> activityStack = new Stack<Activity>();
	private static String tag = "BaseActivity";

	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning false shows no options menu; subclasses override this to supply one.
		return false;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityStack.add(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityStack.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Everything below runs on a new thread, so onLoadSuccess is called off the UI thread and a
	 * listener that touches views must post back to it.
	 */
	protected void createEngineAndRecorder(
			final OnSpeechEngineLoaded loadListener) {

		Thread thread = new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[1024];
				AIEngine.aiengine_get_device_id(buf, getApplicationContext());

				// The returned path becomes the engine's provision setting below.
				String provisionFile = AIEngineHelper.extractResourceOnce(
						getApplicationContext(), "aiengine.provision", false);

				Log.d(tag, "provisionFile" + provisionFile);
				// create engine
				JSONObject engineParams = new JSONObject();
				// If building the JSON throws, the engine is still created from whichever keys
				// were added before the failure.
				try {
					engineParams.put("appKey", Config.appKey);
					engineParams.put("secretKey", Config.secretKey);
					engineParams.put("provision", provisionFile);

					JSONObject profObject = new JSONObject();
					// Profiling is switched off, and cloud scoring is on with connect and server
					// timeouts of 20 and 60 in the engine's own units.
					profObject.put("enable", 0);
					profObject.put("output", "");
					engineParams.put("prof", profObject);

					JSONObject cloudObject = new JSONObject();
					cloudObject.put("enable", 1);
					cloudObject.put("server", Config.serverUrl);
					cloudObject.put("connectTimeout", 20);
					cloudObject.put("serverTimeout", 60);

					engineParams.put("cloud", cloudObject);

				} catch (JSONException e) {
					e.printStackTrace();

				}
				String cfgString = engineParams.toString();
				Log.d(tag, "cfgString created");

				engine = AIEngine.aiengine_new(cfgString,
						getApplicationContext());

				// get engine version
				byte[] buf2 = new byte[1024];
				// versionLength is the number of bytes written into buf2. The version string is built
				// from only those bytes, then trimmed.
				int versionLength = AIEngine.aiengine_opt(engine,
						AIEngine.AIENGINE_OPT_GET_VERSION, buf2, 1024);
				Log.d(tag, "=========engine opt, " + versionLength);
				Log.d(tag, "version: " + new String(buf2, 0, versionLength).trim());
				Log.d(tag, "engine created, " + engine);

				// The recorder is created after the engine, so a listener sees both set when
				// onLoadSuccess runs.
				recorder = new AIRecorder();
				Log.d(tag, "recorder created");

				if (loadListener != null) {
					loadListener.onLoadSuccess();
				}
			}
		});
		thread.start();
	}

	protected void deleteEngineAndRecorder() {
		// The handle is zeroed after deletion, so a second call does nothing.
		if (engine != 0) {
			AIEngine.aiengine_delete(engine);
			engine = 0;
		}

		if (recorder != null) {
			// Stops the recorder before dropping the shared reference.
			recorder.stop();
			recorder = null;
		}
	}

	protected void clearActStack() {
		// Finishes activities from the top until one remains, leaving the oldest activity open.
		while (activityStack.size() > 1 && !activityStack.empty()) {
			Activity activity = activityStack.lastElement();
			activity.finish();
			// Removing here keeps the loop bounded, since finish() does not run onDestroy at once;
			// the later remove in onDestroy then finds nothing.
			activityStack.remove(activity);

		}

	}

	protected void saveSynDataAndExitApp() {
		Log.d(tag, "saveSynDataAndExitApp----");
		final int checkNetType = getAPNType(BaseActivity.this);
		// -1 means no active network or a type other than mobile or Wi-Fi; the app then exits at
		// once without syncing.
		if (checkNetType == (-1)) {
			exitApp();
			return;
		}
		// 下面是同步数据

		final SyncData synData = new SyncData(this);
		// exitApp runs from the sync callback, so with a saved login the app closes only once the
		// sync reports back.
		synData.setCallback(new SyncData.SyncHttp() {
			public void callback() {
				exitApp();
			}
		});
		SharedPreferences share = getSharedPreferences("WYLoginConfig",
				Activity.MODE_PRIVATE);
		// "none" is the default when nothing was saved, and it skips syncing.
		final String LoginName = share.getString("loginName", "none");
		final String LoginPass = share.getString("loginPass", "none");
		Log.d("loginName----:", LoginName);
		if (!LoginName.equals("none")) {
			// The sync is started on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Log.d("getSyncDataFromDevice---", LoginName);
					synData.getSyncDataFromDevice(LoginName, LoginPass);
				}
			});

		} else {
			exitApp();

		}

	}

	protected void exitApp() {

		// Record files are deleted before any activity is finished.
		deleteRecordMedia();

		while (!activityStack.empty()) {
			Activity activity = activityStack.lastElement();
			activity.finish();
			activityStack.remove(activity);

		}

	}

	/**
	 * Returns 1 for Wi-Fi, 2 for mobile data, and -1 for no active network or any other type; for
	 * example, an Ethernet connection passes neither check and yields -1.
	 */
	public int getAPNType(Context context) {
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			Log.e("networkInfo.getExtraInfo()",
					"networkInfo.getExtraInfo() is " + extraInfo);
			netType = 2;
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 1;
		}
		return netType;
	}

	/**
	 * Shows an alert with a fixed title, the given message and no buttons.
	 */
	public void showNetDialog(Context context, String showStr) {

		new AlertDialog.Builder(context).setTitle("网络状态")
				.setMessage(showStr).show();
	}

	/**
	 * Deletes each entry directly inside the record folder under the app's private files
	 * directory; it does not recurse, and delete() leaves a non-empty subfolder in place.
	 */
	private void deleteRecordMedia() {
		Log.d(tag,"deleteRecordMedia=======");
		File fileDir = getFilesDir();
		String path = fileDir + "/record/";
		Log.d("get file path :", path);
		File recordDir = new File(path);
		if (recordDir.exists()) {
			File[] files = recordDir.listFiles();
			Log.d("record file lenght", "" + files.length);
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
			Log.d("record file lenght", "" + recordDir.listFiles().length);
		}
	}

	/**
	 * Callback for createEngineAndRecorder; onLoadSuccess is invoked from the worker thread.
	 */
	public interface OnSpeechEngineLoaded {
		void onLoadSuccess();

		void onLoadError();
	}
}

package com.quavador.weiyu.common;

import android.app.Activity;
import android.widget.Toast;

import com.quavador.weiyu.R;

/**
 * The app's settings, shared by every screen.
 */
public class Config {
	// keys of the speech-scoring engine and its cloud
	public static String appKey = "";
	public static String secretKey = "";
	public static String serverUrl = "ws://127.0.0.1:8090";

	// the app's server; a setting, pointed at the machine where it listens
	public static String httpUrl = System.getProperty("weiyu.httpUrl", "http://127.0.0.1:8080/");

	// score levels: up to scoreLow is bad, up to scoreHigh is ok, above is good; the server sends its own
	public static int scoreHigh = 80;
	public static int scoreLow = 60;

	// the folder WYDB opens, set from getDatabasePath at launch
	public static String DB_PATH = "";
	public static String DB_NAME = "wydb.db";

	// asset folders of the audio: the study and check phrases, and the search rows
	public static String currentMediaDir = "media";
	public static String normalMediaDir = "media";

	public static boolean isVadEnable = false;
	public static String userId = "wy-android-guest";
	// scored recordings a user who is not logged in may make
	public static int unLoginRecordCount = 5;
	// record only over Wi-Fi, else ask first
	public static boolean IsWiFi = false;

	public static void pageEffect(Activity activity) {
		activity.overridePendingTransition(R.anim.page_fade_in, R.anim.page_fade_out);
	}

	public static void showToast(Activity activity, String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}

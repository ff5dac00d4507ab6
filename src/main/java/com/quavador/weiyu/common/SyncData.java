package com.quavador.weiyu.common;

import android.content.Context;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.quavador.weiyu.db.WYDB;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs a user's progress, bookmarks, hard items and collections with the app's server.
 * getSyncDataFromDevice pushes this device's copy; getSyncDataFromWeb pulls the server's copy into
 * the db when it is the newer one (lastTime). Either calls the SyncHttp callback when its request
 * ends, whether or not it reached the server.
 */
public class SyncData {
	private static String tag = "SyncData";
	private AQuery aq;
	private WYDB wydb;
	private SyncHttp callback;

	public SyncData(Context context) {
		aq = new AQuery(context.getApplicationContext());
		wydb = new WYDB(context, null, null, 1);
	}

	public void setCallback(SyncHttp callback) {
		this.callback = callback;
	}

	public void getSyncDataFromDevice(String name, String pass) {
		Map<String, Object> params = account(name, pass);
		String lastTime = wydb.getUserLastTime(name, pass);
		params.put("progress", wydb.getUserIndex(name, pass));
		params.put("lastTime", lastTime == null ? "" : lastTime);
		params.put("marks", new JSONArray(wydb.getAllMarkIds()).toString());
		params.put("hards", new JSONArray(wydb.getAllHardIds()).toString());
		params.put("collects", wydb.getAllCollectObjs().toString());
		post("syncs/setSyncData", params, null, null);
	}

	public void getSyncDataFromWeb(String name, String pass) {
		post("syncs/getSyncData", account(name, pass), name, pass);
	}

	private Map<String, Object> account(String name, String pass) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		params.put("pass", pass);
		return params;
	}

	/** name and pass are given when the answer is to be saved */
	private void post(String action, Map<String, Object> params, final String name, final String pass) {
		aq.ajax(Config.httpUrl + action, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject data, AjaxStatus status) {
				Log.d(tag, url + " answered " + data);
				try {
					if (name != null && data != null && data.getInt("status") == 1) {
						saveWebData(name, pass, data.getJSONObject("data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (callback != null) {
					callback.callback();
				}
			}
		});
	}

	private void saveWebData(String name, String pass, JSONObject web) throws JSONException {
		String webTime = web.optString("lastTime", "");
		String localTime = wydb.getUserLastTime(name, pass);
		if (webTime.length() == 0 || (localTime != null && localTime.compareTo(webTime) >= 0)) {
			return; // this device's copy is as new
		}
		wydb.clearLoginAndSaveTable(name, pass, web.getInt("progress"));
		wydb.clearMarkTable();
		wydb.clearHardTable();
		wydb.clearCollectTable();
		JSONArray marks = web.getJSONArray("marks");
		for (int i = 0; i < marks.length(); i++) {
			wydb.addOneMark(marks.getInt(i));
		}
		JSONArray hards = web.getJSONArray("hards");
		for (int i = 0; i < hards.length(); i++) {
			wydb.addOneHard(hards.getInt(i));
		}
		JSONArray collects = web.getJSONArray("collects");
		for (int i = 0; i < collects.length(); i++) {
			JSONObject one = collects.getJSONObject(i);
			wydb.addOneCollect(one.getInt("res_id"), one.getString("res_type"));
		}
	}

	public interface SyncHttp {
		void callback();
	}
}

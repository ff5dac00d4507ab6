package com.umeng.socialize;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the Umeng social share service, which can't be had here: a post is kept in POSTS,
 * "platform: text", instead of reaching the platform, and reported as done.
 */
public class UMSocialService {
	public static final List<String> POSTS = new ArrayList<String>();
	private SocializeConfig config = new SocializeConfig();

	public SocializeConfig getConfig() {
		return config;
	}

	public void postShare(Context context, String platform, String text, SnsPostListener listener) {
		POSTS.add(platform + ": " + text);
		listener.onComplete(platform, true);
	}

	public interface SnsPostListener {
		void onComplete(String platform, boolean success);
	}
}

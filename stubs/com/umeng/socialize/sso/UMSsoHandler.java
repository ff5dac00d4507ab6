package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * STAND-IN for a platform sign-in handler of the Umeng social service, which can't be had here:
 * there is no sign-in to finish.
 */
public class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}

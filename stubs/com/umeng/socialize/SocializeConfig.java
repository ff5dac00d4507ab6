package com.umeng.socialize;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * STAND-IN for the Umeng social service's settings: no platform sign-in is set up here, so no
 * request code has a sign-in handler.
 */
public class SocializeConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}

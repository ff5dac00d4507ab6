package com.quavador.weiyu.http;

/**
 * Posts a new name and password to the app's server's register action; see HttpLogin.
 */
public class HttpRegister extends HttpLogin {

	@Override
	protected String getAction() {
		return "logins/register";
	}
}

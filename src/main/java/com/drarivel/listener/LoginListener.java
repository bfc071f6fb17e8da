package com.drarivel.listener;

/**
 * 
 * Login Callback
 * 
 */
public interface LoginListener {
	/**
	 * Called with the country id and session token when login succeeds.
	 */
	void onLoginSuccess(String countryID, String token);
	void onLoginFailed(String error);
}

package com.drarivel.listener;

/**
 * 
 * Login Callback
 * 
 */
public interface LoginListener {
	/**
	 * Called with the user id and role type when login succeeds.
	 */
	void onLoginSuccess(String userId, String roleType);
	void onLoginFailed(String error);
}

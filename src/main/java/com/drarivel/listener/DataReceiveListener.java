/*
 * Result of a request: response text on success, or an error message.
 */
package com.drarivel.listener;

/**
 * 
 * Data receive Callback
 * 
 */
public interface DataReceiveListener {
	void onSuccess(String message);
	void onFailed(String message);
}

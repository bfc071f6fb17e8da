/*
 * Callbacks for an access-point setup flow: scan results, start, success, error and stop, with
 * separate reset variants, plus a list of network names.
 */
package com.drarivel.listener;

import com.drarivel.bean.WiFiModuleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * APLink Callback
 * 
 */
public interface APLinkListener {
	void onScanDevice(List<WiFiModuleItem> items);
	void onStart();
	void onStartForReset();
	void onSuccess();
	void onSuccessForReset();
	void onError(String message);
	void onErrorForReset(String message);
	void onStop();
	void onNetworkList(ArrayList<String> ssidArray);
}

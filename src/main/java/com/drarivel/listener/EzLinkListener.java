/*
 * Receives EzLinkManager progress: session start, each new device, the final list, or a timeout.
 */
package com.drarivel.listener;

import com.drarivel.bean.WiFiModuleItem;

import java.util.List;

/**
 * 
 * EZLink Callback
 * 
 */
public interface EzLinkListener {
	void onSuccess(WiFiModuleItem item);
	void onComplete(List<WiFiModuleItem> items);
	void onTimeOut();
	void onStart();
}

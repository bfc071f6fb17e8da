/*
 * Runs a Wi-Fi provisioning session. start hands the password to EasySdk, and in hidden-SSID mode
 * the SSID as well, then a Handler-posted runnable polls the SDK every 60 ms for device replies.
 * Each reply becomes a "MAC=.." id, sometimes with "IP=.." info; it is checked against listItem
 * for duplicates and reported through EzLinkListener. stop() releases the multicast lock taken in
 * start, stops the SDK and cancels polling; this happens on the first device unless multi-mode is
 * on, or when the poll count reaches maxTime. setListener must be called before start, since the
 * listener is used without null checks.
 */
package com.drarivel.ezlink;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.drarivel.bean.WiFiModuleItem;
import com.drarivel.listener.EzLinkListener;

import java.util.ArrayList;
import java.util.List;

import yhq.jad.easysdk.EasySdk;

/**
 * 
 * EzLink Manager
 *
 */
public class EzLinkManager {

	private Context mContext;
	private Handler mHandler;
	private EasySdk mEasySdk;
	private WifiManager mWifiManager;
	private EzLinkListener mListener;
	
	private String mSSID = "";
	private String mPassword = "";
	
	/**
	 * When false, the first device reply ends the session; when true, polling goes on until
	 * maxTime.
	 */
	private boolean isMultiMode = false;
	private boolean isHiddenSSID = false;
	
	private WifiManager.MulticastLock lock;
	private List<WiFiModuleItem> listItem;
	
	/**
	 * Upper bound on polls; at 60 ms apart, 1000 polls give roughly 60 seconds before the session
	 * ends.
	 */
	private int maxTime = 1000;
	private int time = 0;
	public boolean isStart = false;
	
	public EzLinkManager(Context context){
		mContext = context;
		// Created here, so it posts to the Looper of the thread that builds this manager; that
		// thread needs a Looper, and receiveRunnable runs on it.
		mHandler = new Handler();
		mEasySdk = new EasySdk();
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		lock = mWifiManager.createMulticastLock("UDPwifi");
		listItem = new ArrayList<WiFiModuleItem>();
	}

	public void setListener(EzLinkListener listener){
		mListener = listener;
	}
	
	/**
	 * Start EZLink
	 */
	public void start(String ssid, String password){
		time = 0;
		isStart = true;
		mSSID = ssid;
		mPassword = password;
		
		mListener.onStart();
		
		// Held until stop() releases it; stop only releases while isStart is set, so each acquire
		// is paired with one release.
		lock.acquire();
		listItem.clear();
		
		byte[] psk_data;
		int len;
		
		if(isHiddenSSID){
			// password and SSID separated by a zero byte
			psk_data = (mPassword + "0" + mSSID).getBytes();
			// Overwrites the "0" placeholder with a zero byte, at the byte count of the password.
			psk_data[mPassword.getBytes().length] = 0;
	        // Example: password "abc" and SSID "net" give the bytes a b c 0 n e t, and len is 7.
	        len = psk_data.length;
		} else {
	        psk_data = mPassword.getBytes();
			// The length is the byte count of psk_data, which differs from the character count for
			// multi-byte characters.
			len = psk_data.length;
		}
		
		mEasySdk.Start(psk_data, len);
		mHandler.post(receiveRunnable);
	}
	
	/**
	 * Stop EZLink
	 */
	public void stop(){
		// The isStart guard turns a second call into a no-op, so the lock is not released twice.
		if(isStart){
			
			isStart = false;
			lock.release();
			mEasySdk.Stop();
			mHandler.removeCallbacks(receiveRunnable);
			mListener.onComplete(listItem);
			
		}
	}
	
	/**
	 * Receive MAC && IP
	 */
	private Runnable receiveRunnable = new Runnable(){

		@Override
		public void run() {
			
			byte [] recv_data = mEasySdk.chek_data();
			String StrHead = "";
            String Ip = "";
            
            if(recv_data != null) {
            	
            	// A 42-byte reply carries the MAC in bytes 36 to 41 and pairs it with the IP
            	// reported by the SDK.
            	if(recv_data.length==42) {
            		StrHead = "MAC=";
            		Ip = "IP=";
            		Ip = Ip + mEasySdk.chek_ip();
            		for(int j = 36; j < 42; j++) {
            			int temp;
            			// Java bytes are signed, and adding 256 maps them to 0..255: -1 becomes
            			// 255 and prints "ff", while 10 prints "a" and is padded to "0a".
            			if(recv_data[j] < 0) {
            				temp = recv_data[j] + 256;
                        } else {
                        	temp = recv_data[j];
                		}
                		String strtemp = Integer.toHexString(temp);
                		if(strtemp.length()==1) {
                			strtemp = "0" + strtemp;
                		}
                		StrHead = StrHead + strtemp;
                		if(j!=41) {
                			StrHead = StrHead + ":";
                		}
            		}
            	} else {
            		
            		// Other replies must be a multiple of 6 bytes long; the MAC then comes from
            		// their first 6 bytes and Ip stays empty.
            		if(recv_data.length%6 != 0) {
            			return;
            		}
            		
            		StrHead = "MAC=";
            		for(int j = 0; j < 6; j++) {
            			int temp;
            			if(recv_data[j] < 0) {
            				temp = recv_data[j] + 256;
                		} else {
                			temp = recv_data[j];
                		}
                		String strtemp = Integer.toHexString(temp);
                		if(strtemp.length()==1) {
                			strtemp = "0" + strtemp;
                		}
                		StrHead=StrHead + strtemp;
                		if(j!=5) {
                			StrHead=StrHead + ":";
                		}
            		}
            	}
            	
            	// count reaches length only if no stored item has this id, so each MAC is added
            	// once.
            	int length = listItem.size();
                int count = 0;
                for(int i=0;i<length;i++){
                	if(listItem.get(i).getId().equals(StrHead))
                	{
                		break;
                	}
                	count++;
                }
                
                if(count==length){
                	addListItem(StrHead, Ip);
                }
                
                if(listItem.size()==0){
                	addListItem(StrHead, "");
                }
                
                if(!isMultiMode){
                	stop();
                	mListener.onComplete(listItem);
                	return;
                }
                
            }
            
            // Empty or repeated replies land here; on the last poll the session ends with
            // onTimeOut if no device was found, else with the list.
            if(time < maxTime){
        		time++;
        		mHandler.postDelayed(receiveRunnable, 60);
        	} else {
        		stop();
        		if(listItem.size()==0){
        			mListener.onTimeOut();
        		} else {
        			mListener.onComplete(listItem);
        		}
        	}
			
		}
		
	};
	
	/**
	 * Appends a device and notifies the listener at once, before the session completes.
	 */
	private void addListItem(String id, String info){
		WiFiModuleItem item = new WiFiModuleItem(id, info);
		listItem.add(item);
		mListener.onSuccess(item);
	}
	
	/**
	 * get current connected ssid
	 * @return ssid
	 */
	
	public String getLinkedSSID() {
		// Strips surrounding quotes: a quoted "home" becomes home, while an unquoted name is
		// returned as is.
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		String ssidString = wifiInfo.getSSID();
		int quote = ssidString.indexOf('\"');
		if (quote >= 0) {
			ssidString = ssidString.substring(quote + 1, ssidString.length() - 1);
		}
		return ssidString;
	}
	
}

package com.drarivel.ezlink;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi state as the AP-mode setup reads it.
 */
public class WLANAPI {

    private WifiManager mWifiManager;
    public DhcpInfo mDhcpInfo;

    public WLANAPI(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mDhcpInfo = mWifiManager.getDhcpInfo();
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    /**
     * @return the access point's MAC, or "" while not connected
     */
    public String getBSSID() {
        String bssid = mWifiManager.getConnectionInfo().getBSSID();
        return bssid == null ? "" : bssid;
    }

    public int getGateway() {
        mDhcpInfo = mWifiManager.getDhcpInfo();
        return mDhcpInfo.gateway;
    }

    public boolean Wifi_Is_Open() {
        return mWifiManager.isWifiEnabled();
    }
}

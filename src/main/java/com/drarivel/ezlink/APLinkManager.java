/*
 * Talks to a Wi-Fi module over HTTP and over UDP broadcast from background threads, and reports
 * results to an APLinkListener. getAPstatus reads the current Wi-Fi connection. When the BSSID of
 * the joined access point has a fixed prefix, it records that access point as the module and takes
 * the gateway as the module's address, and later requests depend on this state. The public start
 * methods store credentials, set a request flag and start a new thread on a shared Runnable. That
 * Runnable checks the flags in turn: device scan first, then network browse, then configuration.
 * Flags, credentials and address are plain fields shared between the caller's thread and these
 * workers.
 */
package com.drarivel.ezlink;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;

import com.drarivel.R;
import com.drarivel.bean.WiFiModuleItem;
import com.drarivel.listener.APLinkListener;
import com.drarivel.utils.GoodweAPIs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class APLinkManager {
    private Context mContext;
    private APLinkListener mListener;
    private List<WiFiModuleItem> listItem;
    private WLANAPI mWifiAdmin;
    private boolean Is_connect_rak = false;
    String dest_ip = "";
    int dest_port = 80;
    String mac = "";
    boolean Is_scan_network = false;
    boolean Is_scan_device = false;
    boolean Is_config = false;
    /**
     * Filled by the broadcast scan as rows of raw bytes, one row per responding module.
     * showScanDevices reads rows until one parses with a null Mac.
     */
    byte[][] RAK415Info = new byte[100][100];
    RAKInfo node = null;
    /**
     * keyString and keyFlag are the markers used to cut network names out of the HTML of the
     * browse page.
     */
    String keyString="selectedSSIDChange(";
    String keyFlag = "'";
    ArrayList<String> ssids=new ArrayList<>();
    private WifiManager.MulticastLock lock;
    private String userName="";
    private String userPassword="";
    private String SSID="";
    private String wifiPassword="";

    ArrayList<RAKInfo> RAKNodes = new ArrayList<RAKInfo>();

    public APLinkManager(Context context) {
        mContext = context;
        listItem = new ArrayList<>();
        mWifiAdmin = new WLANAPI(context);
        // This multicast lock is held around the broadcast scan, because without it the Wi-Fi
        // stack may filter out broadcast replies.
        lock=mWifiAdmin.getWifiManager().createMulticastLock("UDPwifi");
    }


    public void setListener(APLinkListener listener) {
        mListener = listener;
    }

    /**
     * Side effects: sets Is_connect_rak, mac and dest_ip, which isAPconnected and every request
     * read, so call this first. When Wi-Fi is off or another network is joined, the flag is
     * cleared but mac and dest_ip keep their last values.
     */
    public String getAPstatus(){
        String str = "";
        if (!isWiFiOpen()){
            Is_connect_rak = false;
            str = mContext.getString(R.string.toast_apconfig_wifi_is_off);
        }else {
            String get_mac = mWifiAdmin.getBSSID().toUpperCase();
            if (get_mac.startsWith("60:C5:A8:")) {
                this.mac = get_mac;
                this.dest_ip = Formatter.formatIpAddress(mWifiAdmin.getGateway());
                Is_connect_rak = true;
                str = mContext.getString(R.string.label_apconfig_has_connect) + "  " + mac;
            } else {
                Is_connect_rak = false;
                str = mContext.getString(R.string.toast_apconfig_no_wifi);
            }
        }
        return str;
    }

    public boolean isAPconnected(){
        return  Is_connect_rak ;
    }

    public boolean isWiFiOpen(){
        return mWifiAdmin.Wifi_Is_Open();
    }

    public void start(String username,String userpass,String ssid,String wifiPass) {
        this.userName = username;
        this.userPassword = userpass;
        this.SSID = ssid;
        this.wifiPassword = wifiPass;
        Is_config = true;

        // The flag is set before the thread starts so the worker sees it. onStart is reported
        // right after the thread starts, not after the request finishes.
        new Thread(Config_device).start();
        mListener.onStart();
    }

    public void startForReset(String username,String userpass){
        userName = username;
        userPassword = userpass;
        new Thread(Reset_device).start();
        mListener.onStartForReset();
    }

    public void startScanNetwork(String username,String userpass) {
        this.userName = username;
        this.userPassword = userpass;
        ssids.clear();
        Is_scan_network=true;
        new Thread(Config_device).start();
    }

    public void startScanDevice() {
        listItem.clear();
        Is_scan_device=true;
        new Thread(Config_device).start();
    }

    private void showScanDevices() {
        // Reads at most 100 rows and stops at the first whose Mac is null. RAKNodes is only
        // scratch and is emptied afterwards. The listener receives listItem itself, not a copy.
        for (int i = 0; i < 100; i++) {
            RAKNodes.add(new RAKInfo(this.RAK415Info[i]));
            this.node = this.RAKNodes.get(i);
            if (this.node.Mac == null) {
                break;
            }
            listItem.add(new WiFiModuleItem(this.node.Mac,this.node.Ip));
        }

        this.RAKNodes.clear();
        this.mListener.onScanDevice(listItem);
    }

    /**
     * Returns the whole response body with its line breaks dropped. On any failure it returns
     * ERROR: plus the exception text instead, and that includes HTTP error statuses, where
     * getInputStream throws. An empty string means the body was empty, and callers then report
     * nothing at all.
     */
    private String GetHttps(String http, String body, String basic, String way) {
        String retrunmsg = "";

        Log.i("http=>",http);

        byte[] entity = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) (new URL(http)).openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("connection", "close");
            conn.setRequestProperty("Authorization", basic);
            if (way.equals("POST")) {
                conn.setDoOutput(true);
                // Only POST sends a body. Its Content-Length is the byte count of body in the
                // platform's default charset, which matches the bytes written below.
                conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
            } else {
                conn.setDoOutput(false);
            }
            conn.setRequestMethod(way);
            // A module that does not answer is given up on after 15 s for the connection or 30 s
            // between reads, and the call ends on the ERROR: path.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.connect();
            if (way.equals("POST")) {
                OutputStream outStream = conn.getOutputStream();
                outStream.write(entity);
                outStream.flush();
                outStream.close();
            }
            InputStream inputs = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(inputs));
            while (true) {
                String lines = br.readLine();
                if (lines == null) {
                    break;
                }
                retrunmsg += lines;
            }
            Log.i("Response=>",retrunmsg);
        } catch (Exception e) {
            retrunmsg = "ERROR:" + e.toString();
            Log.e("",e.toString());
        } finally {
            // Closes the connection's socket and streams, whether the request succeeded or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return retrunmsg;
    }

    Runnable Reset_device = new Runnable() {
        @Override
        public void run() {
            String admin_info = userName + ":" + userPassword;
            String Ap_config_data = "module_cmd=finish";
            // Base64.NO_WRAP keeps the header on one line. The value starts with a space before
            // "Basic", and the module receives it as sent.
            admin_info = " Basic " + Base64.encodeToString(admin_info.getBytes(), Base64.NO_WRAP);
            // Reset posts the same finish command that configuration ends with, but without
            // network settings, to the dest_ip last set by getAPstatus.
            String Recv_Str = GetHttps("http://"+dest_ip+"/finish_success_en.html", Ap_config_data, admin_info, "POST");
            if (!Recv_Str.equals("")) {
                if (!Recv_Str.startsWith("ERROR:")) {
                    mListener.onSuccessForReset();
                } else {
                    mListener.onErrorForReset(Recv_Str);
                }
            }
        }
    };

    Runnable Config_device = new Runnable() {  //扫描&配置
        // One run at a time: a run that starts while another waits for the module then finds the
        // flags that the other has handled already cleared, so nothing is sent twice.
        @Override
        public synchronized void run() {
            // The device scan comes first. While Is_scan_device is set, the browse and configure
            // flags stay set and are handled by a later run.
            if (Is_scan_device) {
                int x = ~APLinkManager.this.mWifiAdmin.mDhcpInfo.netmask | APLinkManager.this.mWifiAdmin.mDhcpInfo.gateway;
                String BoardCastIP = Formatter.formatIpAddress(x);
                lock.acquire();
                if (BoardCastIP!=null){
                    RAK415Info = RAK415_Scan_Config.Scan(BoardCastIP);
                }
                lock.release();
                Is_scan_device = false;
                showScanDevices();
            }else if (Is_connect_rak) {  //配置&浏览
                String admin_info = userName + ":" + userPassword;
                admin_info = " Basic " + Base64.encodeToString(admin_info.getBytes(), Base64.NO_WRAP);

                String Recv_Str="";
                if (Is_scan_network) { //浏览
                    Recv_Str = GetHttps("http://"+dest_ip+"/sta_search_en.html", "", admin_info, "GET");
                    if (!Recv_Str.equals("")) {
                        if (!Recv_Str.startsWith("ERROR:")) {
                            ssids.clear();
                            Is_scan_network = false;
                            int cursor=0;
                            int n=0;
                            // Takes at most eight names. Each one is the text between the first
                            // pair of single quotes after a selectedSSIDChange( marker, so
                            // selectedSSIDChange('Home', ...) yields Home. A missing marker or
                            // quote ends the loop early.
                            for(int i = 0; i < 8; ++i){
                                n=Recv_Str.indexOf(keyString, cursor);
                                if (n==-1)break;
                                cursor=n+keyString.length();
                                n=Recv_Str.indexOf(keyFlag, cursor);
                                if (n==-1)break;
                                cursor=n+keyFlag.length();
                                n=Recv_Str.indexOf(keyFlag, cursor);
                                if (n==-1)break;
                                ssids.add(Recv_Str.substring(cursor,n));
                                cursor=n+keyFlag.length();
                            }
                            mListener.onNetworkList(ssids);
                        } else {
                            mListener.onError(Recv_Str);
                        }
                    }
                    // The flag is cleared again outside the success path, so a failed or empty
                    // browse is not repeated by a later configuration run.
                    Is_scan_network=false;
                }

                if (Is_config){
                    String Ap_config_data;                   //配置
                    // sta_psk is left out for an empty password. SSID and password are
                    // URL-encoded, so a '&' or '=' in them stays inside its form field.
                    if (wifiPassword.equals("")) {
                        Ap_config_data = "sta_ssid=" + GoodweAPIs.encode(SSID) + "&module_cmd=finish";
                    } else {
                        Ap_config_data = "sta_ssid=" + GoodweAPIs.encode(SSID) + "&sta_psk=" + GoodweAPIs.encode(wifiPassword) + "&module_cmd=finish";
                    }
                    Recv_Str = GetHttps("http://"+dest_ip+"/finish_success_en.html", Ap_config_data, admin_info, "POST");
                    if (!Recv_Str.equals("")) {
                        if (!Recv_Str.startsWith("ERROR:")) {
                            mListener.onSuccess();
                        } else {
                            mListener.onError(Recv_Str);
                        }
                    }
                    Is_config=false;
                }

            } else {
                // Reached when no scan is pending and the module's network is not joined, so a
                // browse or configure request made while disconnected ends here.
                mListener.onError("Connect device failed!");
            }
        }
    };
}

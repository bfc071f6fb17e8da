package com.drarivel.ezlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivel.R;
import com.drarivel.Servers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import module.WifiModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {

    private WifiModule module;

    @Before
    public void setUp() throws Exception {
        module = Servers.module();
    }

    /** The phone is on Wi-Fi "HomeNet" behind the access point bssid; every address is 127.0.0.1. */
    private static void wifi(String bssid) {
        wifi(bssid, 0x0100007f);
    }

    private static void wifi(String bssid, int gateway) {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = gateway;
        dhcp.netmask = 0xffffffff;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void type(View activityView, int layoutId, String text) {
        ((TextInputLayout) activityView.findViewById(layoutId)).getEditText().setText(text);
    }

    @Test
    public void ezLinkSendsThePasswordAndListsTheModuleOnce() throws Exception {
        wifi("aa:bb:cc:dd:ee:ff");
        EzLinkActivity activity = Robolectric.setupActivity(EzLinkActivity.class);
        View root = activity.getWindow().getDecorView();
        assertEquals("HomeNet", ((TextInputLayout) root.findViewById(R.id.wifiSSIDInputLayout)).getEditText().getText().toString());
        type(root, R.id.wifiPasswordInputLayout, "Grün-Dach-5");
        Button button = activity.findViewById(R.id.button_ezlink_start);
        button.performClick();
        assertEquals("Stop", button.getText().toString());
        ListView list = activity.findViewById(R.id.listView_wifimodeul);
        Servers.waitFor(() -> list.getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("MAC=60:c5:a8:12:34:56", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.textView_module_id)).getText().toString());
        assertEquals("Grün-Dach-5", new String(module.getEasyPayload(), StandardCharsets.UTF_8));
        assertEquals("Start", button.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar_ezconfig).getVisibility());

        // Started and stopped again before any reply: the new run lists nothing.
        button.performClick();
        button.performClick();
        assertEquals("Start", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void ezLinkWithoutAModuleTimesOut() throws Exception {
        wifi("aa:bb:cc:dd:ee:ff");
        try (DatagramSocket unused = new DatagramSocket()) {
            System.setProperty("easysdk.module", "127.0.0.1:" + unused.getLocalPort());
        }
        EzLinkActivity activity = Robolectric.setupActivity(EzLinkActivity.class);
        activity.findViewById(R.id.button_ezlink_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("No module answered in time", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar_ezconfig).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_ap_mode);
        assertEquals(APLinkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void apModeBrowsesConfiguresAndResetsTheModule() throws Exception {
        wifi(WifiModule.MAC.toLowerCase());
        APLinkActivity activity = Robolectric.setupActivity(APLinkActivity.class);
        View root = activity.getWindow().getDecorView();
        assertEquals("Connected to module  " + WifiModule.MAC,
                ((TextView) activity.findViewById(R.id.textView_ap_connect_status)).getText().toString());
        assertTrue(activity.findViewById(R.id.button_ezlink_start).isEnabled());

        activity.findViewById(R.id.button_apconfig_browse).performClick();
        Servers.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView networks = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, networks.getAdapter().getCount());
        shadowOf(networks).performItemClick(1);
        assertEquals("Office-2.4G", ((TextInputLayout) root.findViewById(R.id.wifiSSIDInputLayout)).getEditText().getText().toString());

        type(root, R.id.wifiPasswordInputLayout, "Tom&Jerry=1");
        activity.findViewById(R.id.button_ezlink_start).performClick();
        Servers.waitFor(() -> "Module configured".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Office-2.4G", module.getSsid());
        assertEquals("Tom&Jerry=1", module.getPsk());

        type(root, R.id.wifiSSIDInputLayout, "");
        activity.findViewById(R.id.button_ezlink_start).performClick();
        assertEquals("Account, password and SSID must not be empty", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.button_ezlink_reset).performClick();
        Servers.waitFor(() -> "Module reset".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", module.getSsid());

        type(root, R.id.apPasswordInputLayout, "wrong");
        activity.findViewById(R.id.button_ezlink_reset).performClick();
        Servers.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("ERROR:"));
    }

    @Test
    public void offTheModulesAccessPointTheLanScanListsIt() throws Exception {
        wifi("aa:bb:cc:dd:ee:ff");
        APLinkActivity activity = Robolectric.setupActivity(APLinkActivity.class);
        assertFalse(activity.findViewById(R.id.button_ezlink_start).isEnabled());
        ListView list = activity.findViewById(R.id.listView_wifimodeul);
        // The scan's result reaches the list on the main thread, together with its notification.
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        assertEquals(0, list.getAdapter().getCount());
        Servers.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(WifiModule.MAC, ((TextView) row.findViewById(R.id.textView_module_id)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.textView_module_info)).getText().toString());
    }

    @Test
    public void lanScanListsTwoModulesWhoseRepliesDifferInLength() throws Exception {
        wifi("aa:bb:cc:dd:ee:ff", 0x0200007f);
        byte[] shorter = "10.0.0.2,60:C5:A8:AB:CD:01,7".getBytes(StandardCharsets.US_ASCII);
        byte[] longer = "192.168.100.200,60:C5:A8:AB:CD:02,8".getBytes(StandardCharsets.US_ASCII);
        try (DatagramSocket modules = new DatagramSocket(new InetSocketAddress("127.0.0.2", 48899))) {
            Thread answering = new Thread(() -> {
                try {
                    while (true) {
                        DatagramPacket request = new DatagramPacket(new byte[64], 64);
                        modules.receive(request);
                        modules.send(new DatagramPacket(shorter, shorter.length, request.getSocketAddress()));
                        modules.send(new DatagramPacket(longer, longer.length, request.getSocketAddress()));
                    }
                } catch (IOException closed) {
                }
            });
            answering.start();
            APLinkActivity activity = Robolectric.setupActivity(APLinkActivity.class);
            ListView list = activity.findViewById(R.id.listView_wifimodeul);
            Servers.waitFor(() -> list.getAdapter().getCount() == 2);
            View row = list.getAdapter().getView(1, null, list);
            assertEquals("60:C5:A8:AB:CD:02", ((TextView) row.findViewById(R.id.textView_module_id)).getText().toString());
            assertEquals("192.168.100.200", ((TextView) row.findViewById(R.id.textView_module_info)).getText().toString());
        }
    }

    @Test
    public void aFirstLanScanWhosePortIsTakenEndsWithNoModule() throws Exception {
        ReflectionHelpers.setStaticField(RAK415_Scan_Config.class, "udp_socket", null);
        try (DatagramSocket taken = new DatagramSocket(55556)) {
            assertNull(new RAKInfo(RAK415_Scan_Config.Scan("127.0.0.1")[0]).Mac);
        }
    }
}

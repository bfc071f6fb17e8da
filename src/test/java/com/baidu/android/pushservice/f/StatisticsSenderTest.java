package com.baidu.android.pushservice.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StatisticsSenderTest {

    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Statistics-BaseSender");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void sendsWhenReachableElseKeepsThePendingFlag() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        p sender = new p(app);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        sender.a(false);
        assertFalse(sender.c_3);
        assertEquals("Statistics sent", lastLog());

        shadowOf(cm).setActiveNetworkInfo(null);
        sender.a(true);
        assertTrue(sender.c_3);
        assertEquals("Network is not reachable!", lastLog());
    }
}

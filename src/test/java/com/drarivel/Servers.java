package com.drarivel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import module.WifiModule;
import portal.PortalServer;

/** Starts the stand-in portal server once per run and waits for the app's asynchronous work. */
public final class Servers {

    private static WifiModule module;

    private Servers() {
    }

    /** Starts the portal stand-in on a free port and points GoodweAPIs.HOST at it (before its first use). */
    public static synchronized void portal() throws Exception {
        if (System.getProperty("portal.host") == null) {
            PortalServer server = new PortalServer(0, Paths.get("stubs/server/portal/portal-data.txt"));
            server.start();
            System.setProperty("portal.host", "http://127.0.0.1:" + server.getPort());
        }
    }

    /** Starts the Wi-Fi module stand-in (HTTP on 127.0.0.1:80, admin/admin) and points EasySdk at it. */
    public static synchronized WifiModule module() throws Exception {
        if (module == null) {
            module = new WifiModule(80, 0, "admin", "admin");
            module.start();
        }
        System.setProperty("easysdk.module", "127.0.0.1:" + module.getEasyPort());
        return module;
    }

    /** Runs the main looper, 60 ms of its clock at a time, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            Thread.sleep(10);
        }
    }
}

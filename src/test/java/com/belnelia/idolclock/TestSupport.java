package com.belnelia.idolclock;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test plumbing: the API server stand-in reached through the JVM proxy setting, and a wait that runs the
 * paused main looper while background threads (OkHttp, Glide) finish.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the server stand-in on a free port and points the JVM's HTTP proxy at it. */
    public static ApiServer startServer() {
        ApiServer server = ApiServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /** Points the proxy at a closed port, as if the server were down. */
    public static void serverDown() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
    }

    /** Runs the main looper (clock advancing stepMs each round) until the condition holds; false after ~10 s. */
    public static boolean waitFor(Callable<Boolean> condition, long stepMs) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(stepMs, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return waitFor(condition, 0);
    }
}

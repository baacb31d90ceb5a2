/*
 * Shared plumbing for the Robolectric tests. server() starts one StubServer for the whole JVM and
 * points the HTTP and HTTPS proxies and the default TLS setup at it, so every test's network calls
 * reach it. The app posts from plain threads while Robolectric's main looper stays paused until
 * idled; await and finishEarlierWork bridge the two. resetApp clears MyApplication's and
 * BluetoothService's static fields and two library caches, so each test starts as if in a new
 * process; setUp methods call it before server().
 */
package com.fs.fsfat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.fs.fsfat.application.MyApplication;
import com.fs.fsfat.service.BluetoothService;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import solrorix.com.ble.blelibrary.config.ClientManager;

import stubs.StubServer;

/**
 * What the tests share: the server stand-in from stubs/server, reached through the JVM's proxy
 * settings as the app's *.example hosts are, a wait that lets the paused main looper run while
 * background work finishes, and a reset of the app's process-wide state between tests.
 */
public final class TestHost {

    /**
     * Created on the first call and kept for the rest of the run, so accounts and members stored
     * on it persist across tests.
     */
    private static StubServer server;

    private TestHost() {
    }

    /**
     * Starts the server stand-in once for the whole run, points the JVM's proxies at it and has the
     * JVM trust its certificate, as a device trusts a real server's.
     */
    public static synchronized StubServer server() throws Exception {
        // Together with synchronized, the null check makes sure only one server is ever started.
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            // HTTPS goes through the server's separate tunnel port, not the plain HTTP proxy port.
            System.setProperty("https.proxyPort", String.valueOf(server.getTunnelPort()));
            // HttpsURLConnection keeps its own default factory, so both it and the default
            // SSLContext are replaced to cover code that uses either.
            SSLContext.setDefault(server.sslContext());
            HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext().getSocketFactory());
        }
        return server;
    }

    /** Idles the main looper until the condition holds, or fails after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any wait, so one that already holds returns at once;
        // each round sleeps 20 ms of real time for the background threads and moves the looper's
        // clock on by 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Clears the static state that MyApplication keeps for the process. */
    public static void resetApp() {
        // Earlier threads are joined first, since a reply arriving after the reset could write the
        // previous test's member or account back into these fields.
        finishEarlierWork();
        MyApplication.bleService = null;
        MyApplication.mBluetoothAdapter = null;
        MyApplication.member = null;
        MyApplication.fatbean = null;
        MyApplication.login = false;
        MyApplication.accountid = 0;
        MyApplication.userName = "";
        MyApplication.isAdd = true;
        MyApplication.historyMap = new HashMap<>();
        MyApplication.inHistory = false;
        MyApplication.connected = false;
        MyApplication.codeData = false;
        MyApplication.isThird = false;
        BluetoothService.oneNet = 0;
        // Home asks ClientManager whether Bluetooth is on; each test has a new default adapter.
        clearStatic(ClientManager.class, "mClient");
        // FileProvider caches its roots, which lie in each test's own folder.
        clearStatic(FileProvider.class, "sCache");
    }

    /**
     * The app posts from plain threads ("Thread-N") whose replies reach the main looper. Running
     * ones (an earlier test's, before the state is reset) are let finish, and their replies run.
     */
    static void finishEarlierWork() {
        // One ten-second budget is shared by all the joins, not ten seconds per thread;
        // Math.max(1, ...) keeps the timeout positive, because join(0) would wait forever.
        long end = System.currentTimeMillis() + 10000;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads with the default Thread-N name are waited for.
            if (thread.getName().startsWith("Thread-")) {
                try {
                    thread.join(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so that the caller can still see it.
                    Thread.currentThread().interrupt();
                }
            }
        }
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException staleScreen) {
            // a reply meant for an earlier test's screen: nothing of this test depends on it
        }
    }

    private static void clearStatic(Class<?> owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // A HashMap is emptied in place, so the same map object stays in the field; a field of
            // any other type is set to null.
            if (field.getType() == HashMap.class) {
                ((HashMap<?, ?>) field.get(null)).clear();
            } else {
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test at once rather than leaving stale state behind.
            throw new IllegalStateException(e);
        }
    }
}

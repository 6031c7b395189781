/*
 * Shared helpers for the SDK tests. startGame and resetSdk prepare a run, login and
 * runStartedService play the SDK's login and upload steps, and last, logged and await read the
 * results. Work handed to the main thread runs only when the main looper is idled, so the waiting
 * helpers idle it themselves.
 */
package com.android.xlw.singledata.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.xlw.singledata.sdk.db.DatabaseHelper;
import com.android.xlw.singledata.sdk.db.SessionDao;
import com.android.xlw.singledata.sdk.operation.DataReporter;
import com.android.xlw.singledata.sdk.service.TimeReportService;
import com.android.xlw.singledata.sdk.util.ReportTimer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.StatsServer;

/**
 * Starts the stand-in server once, points the JVM's HTTP proxy at it, and gives each test fresh
 * SDK singletons and a game Activity that has called init.
 */
final class SdkTestSupport {

    /**
     * Created by the first resetSdk and kept for the whole JVM, so events from earlier tests stay
     * in it.
     */
    static StatsServer server;

    static Activity startGame() throws Exception {
        resetSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init runs once the Activity is fully set up, and the idle lets anything it posted to the
        // main looper run before the test continues.
        SingleDataApi.getInstance().init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the stand-in once and forgets the singletons that an earlier test left. */
    static void resetSdk() throws Exception {
        if (server == null) {
            server = new StatsServer(0);
            // These properties route plain http requests made through HttpURLConnection to the
            // server's port, whatever host the SDK names. https is not affected.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        ReportTimer.cancelTimer();
        // The names must match the private static fields; a rename makes getDeclaredField throw
        // NoSuchFieldException.
        reset(SingleDataApi.class, "singleDataApi");
        reset(DataReporter.class, "instance");
        reset(SessionDao.class, "instance");
        reset(DatabaseHelper.class, "instance");
        SingleDataApi.getInstance().isDebug(true);
    }

    /** Logs in as the game does, then forgets the upload that a first login starts. */
    static void login(Activity activity) throws Exception {
        final int logins = server.events("loginStart").size();
        SingleDataApi.getInstance().onLoginStart(activity);
        await(() -> server.events("loginStart").size() == logins + 1);
        // Dropping the service intent queued by this login means runStartedService later sees only
        // a service started after this point.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    /** Starts the upload service that the SDK asked for, as Android would. */
    static TimeReportService runStartedService() {
        // Takes the oldest queued start request. Null means none was queued, and the test fails
        // here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no service started", intent);
        return Robolectric.buildService(TimeReportService.class, intent).create().get();
    }

    static Map<String, Object> last(String action) {
        List<Map<String, Object>> events = server.events(action);
        // Throws IndexOutOfBoundsException when the server holds no event for the action.
        return events.get(events.size() - 1);
    }

    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the background requests have brought about what done checks. */
    static void await(Callable<Boolean> done) throws Exception {
        // Ten seconds, in nanoseconds. The loop checks every 10 ms and fails with "timed out" once
        // past it.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!done.call()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void reset(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}

/*
 * Robolectric tests that drive the SDK through SingleDataApi and DataReporter against the
 * StatsServer from SdkTestSupport. They check the events and fields the server received, what
 * GameDataStore holds, and what the SDK logged. Each test begins with startGame or resetSdk, which
 * clear the SDK singletons but keep the shared server and the app's stored preferences. Requests
 * finish off the main thread, so assertions wait with await.
 */
package com.android.xlw.singledata.sdk;

import static com.android.xlw.singledata.sdk.SdkTestSupport.await;
import static com.android.xlw.singledata.sdk.SdkTestSupport.last;
import static com.android.xlw.singledata.sdk.SdkTestSupport.logged;
import static com.android.xlw.singledata.sdk.SdkTestSupport.login;
import static com.android.xlw.singledata.sdk.SdkTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.xlw.singledata.sdk.db.SessionDao;
import com.android.xlw.singledata.sdk.interf.RegistCallback;
import com.android.xlw.singledata.sdk.net.XLWHttpUtils;
import com.android.xlw.singledata.sdk.operation.DataReporter;
import com.android.xlw.singledata.sdk.util.DeviceInfo;
import com.android.xlw.singledata.sdk.util.GameDataStore;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventReportTest {

    @Test
    public void newUserRegistersThenLogsInAndKnownUserOnlyLogsIn() throws Exception {
        Activity activity = SdkTestSupport.startGame();
        // The server lives for the whole run and keeps events from earlier tests, so counts are
        // compared as differences from this starting value.
        int registrations = server.events("registerUser").size();
        login(activity);
        Map<String, Object> login = last("loginStart");
        // The first login sends exactly one registerUser, and loginStart then carries the
        // gameUserId that registration stored.
        assertEquals(registrations + 1, server.events("registerUser").size());
        assertEquals(GameDataStore.getGameUserId(activity), login.get("gameUserId"));
        assertEquals("game001", login.get("gameId"));
        assertEquals("channel001", login.get("channelId"));
        assertEquals(last("registerUser").get("deviceId"), login.get("deviceId"));
        assertEquals("android", login.get("os"));

        // A second login with a stored gameUserId sends no further registerUser.
        login(activity);
        assertEquals(registrations + 1, server.events("registerUser").size());
    }

    @Test
    public void deviceIdFallsBackToTheUuidWithoutPhoneStatePermissionOrMac() throws Exception {
        Activity activity = SdkTestSupport.startGame();
        Application application = RuntimeEnvironment.getApplication();
        // The phone-state permission is withdrawn on the shadow TelephonyManager and the MAC is
        // set to null. The IMEI, MAC and SIM steps of getDeviceId are then expected to give
        // nothing, so the stored UUID is sent.
        shadowOf(application.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        shadowOf(application.getSystemService(WifiManager.class).getConnectionInfo()).setMacAddress(null);
        login(activity);
        assertEquals(DeviceInfo.getUuid(activity), last("registerUser").get("deviceId"));
    }

    @Test
    public void refusedRegistrationStoresNoUser() throws Exception {
        Activity activity = SdkTestSupport.startGame();
        final boolean[] called = {false};
        // An empty channelId is passed, and the server refuses with errorNum 2. The callback must
        // not run, and no gameUserId may be stored.
        DataReporter.getInstance().register(activity, "game001", "", new RegistCallback() {
            @Override
            public void registSuccess() {
                called[0] = true;
            }
        });
        await(() -> logged("errorNum:2,message:missing field channelId"));
        assertFalse(called[0]);
        assertEquals("", GameDataStore.getGameUserId(activity));
    }

    @Test
    public void loginWithoutNetworkStops() throws Exception {
        Activity activity = SdkTestSupport.startGame();
        // Every network is marked disconnected, so onLoginStart logs that no network is available
        // and sends nothing.
        for (NetworkInfo network : activity.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        SingleDataApi.getInstance().onLoginStart(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("没有可用网络"));
        assertEquals("", GameDataStore.getGameUserId(activity));
    }

    @Test
    public void sevenEventsReachTheServerWithTheirFields() throws Exception {
        Activity activity = SdkTestSupport.startGame();
        login(activity);
        final String[] actions = {"reward", "consume", "beginMission", "complateMission", "failedMission", "userLevel", "custom"};
        // Events are counted together across all seven actions. await then waits until the total
        // has grown by exactly 7, since each request finishes on its own schedule.
        final int before = count(actions);
        SingleDataApi api = SingleDataApi.getInstance();
        api.onReward("gold", "100", "daily", "900");
        api.onConsume("potion", "2", "battle", "8");
        api.onBeginMission("m1");
        api.onComplateMission("m1");
        api.onFailedMission("timeout", "m2");
        api.onUserLevel("7");
        api.onCustom("shop", "open");
        await(() -> count(actions) == before + 7);
        String user = GameDataStore.getGameUserId(activity);
        // fields joins the named values with "|", so this reward reads "gold|100|daily|900|"
        // followed by the user id.
        assertEquals("gold|100|daily|900|" + user, fields(last("reward"), "item", "itemNumber", "reason", "remainingAmount", "gameUserId"));
        assertEquals("potion|2|battle|8|" + user, fields(last("consume"), "item", "itemNumber", "reason", "remainingAmount", "gameUserId"));
        assertEquals("m1|" + user, fields(last("beginMission"), "missionId", "gameUserId"));
        assertEquals("m1|" + user, fields(last("complateMission"), "missionId", "gameUserId"));
        assertEquals("timeout|m2|" + user, fields(last("failedMission"), "reason", "missionId", "gameUserId"));
        assertEquals("7|" + user, fields(last("userLevel"), "level", "gameUserId"));
        assertEquals("shop|open|" + user, fields(last("custom"), "customName", "customValue", "gameUserId"));
    }

    @Test
    public void eventBeforeInitIsNotSent() throws Exception {
        // resetSdk without init leaves the SDK with no context, so the event is dropped and
        // "context is null" is logged instead.
        SdkTestSupport.resetSdk();
        SingleDataApi.getInstance().onCustom("shop", "open");
        assertTrue(logged("context is null"));
    }

    @Test
    public void stalledServerEndsTheRequestWithAnError() throws Exception {
        final Activity activity = SdkTestSupport.startGame();
        // The listening socket has a backlog of 1 and never accepts, so a connection can be made
        // but no reply ever comes. join waits at most 15 s: a null result means the request is
        // still blocked, while null data means it ended in an error.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final String url = "http://127.0.0.1:" + stalled.getLocalPort() + "/index/index";
            final XLWHttpUtils.HttpResult[] result = {null};
            Thread request = new Thread(() -> result[0] = XLWHttpUtils.postRequest(activity, url, new HashMap<>()));
            request.setDaemon(true);
            request.start();
            request.join(15_000);
            assertNotNull("still waiting for the response", result[0]);
            assertNull(result[0].getData());
        }
    }

    @Test
    public void loginAfterACrashUploadsTheSessionFromTheTimerRecord() throws Exception {
        Activity activity = SdkTestSupport.startGame();
        login(activity);
        String user = GameDataStore.getGameUserId(activity);
        long now = System.currentTimeMillis();
        // Worked case: the game started 90 s ago and the timer last recorded 20 s ago, so the play
        // time is 90 - 20 = 70 seconds.
        GameDataStore.setGameStartTime(activity, now - 90_000);
        GameDataStore.setStickTimerRecord(activity, now - 20_000);
        long seconds = server.seconds(user);

        // Starting again without exiting acts as the crash. The singletons are rebuilt, but the
        // stored start time and timer record remain.
        activity = SdkTestSupport.startGame();
        SingleDataApi.getInstance().onLoginStart(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("70", SessionDao.getInstance(activity).querySessions().get(0).get("gameTimes"));
        // Running the service that the login asked for uploads that session, so the server's total
        // for the user must grow by exactly 70.
        SdkTestSupport.runStartedService();
        await(() -> server.seconds(user) == seconds + 70);
    }

    /**
     * Sums the server's event counts over all the given actions.
     */
    private static int count(String... actions) {
        int count = 0;
        for (String action : actions) {
            count += server.events(action).size();
        }
        return count;
    }

    private static String fields(Map<String, Object> event, String... names) {
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            text.append(text.length() == 0 ? "" : "|").append(event.get(name));
        }
        return text.toString();
    }
}

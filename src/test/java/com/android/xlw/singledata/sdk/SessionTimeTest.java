package com.android.xlw.singledata.sdk;

import static com.android.xlw.singledata.sdk.SdkTestSupport.await;
import static com.android.xlw.singledata.sdk.SdkTestSupport.logged;
import static com.android.xlw.singledata.sdk.SdkTestSupport.login;
import static com.android.xlw.singledata.sdk.SdkTestSupport.runStartedService;
import static com.android.xlw.singledata.sdk.SdkTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.android.xlw.singledata.sdk.db.SessionDao;
import com.android.xlw.singledata.sdk.operation.Reporter;
import com.android.xlw.singledata.sdk.service.TimeReportService;
import com.android.xlw.singledata.sdk.util.GameDataStore;
import com.android.xlw.singledata.sdk.util.TimeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTimeTest {

    @Test
    public void resumeAfterALongPauseSavesAndUploadsTheSession() throws Exception {
        Activity activity = SdkTestSupport.startGame();
        login(activity);
        String user = GameDataStore.getGameUserId(activity);
        long seconds = server.seconds(user);
        long now = System.currentTimeMillis();
        GameDataStore.setGameStartTime(activity, now - 100_000);
        SingleDataApi.getInstance().onPause(activity);
        pausedAt(activity, now - 40_000);

        SingleDataApi.getInstance().onResume(activity);
        assertEquals("60", SessionDao.getInstance(activity).querySessions().get(0).get("gameTimes"));
        assertEquals(-1L, GameDataStore.getGameOnPauseTime(activity));
        runStartedService();
        await(() -> server.seconds(user) == seconds + 60);
    }

    @Test
    public void resumeWithinTenSecondsKeepsTheSession() throws Exception {
        Activity activity = SdkTestSupport.startGame();
        login(activity);
        GameDataStore.setGameStartTime(activity, System.currentTimeMillis() - 100_000);
        pausedAt(activity, System.currentTimeMillis() - 5_000);

        SingleDataApi.getInstance().onResume(activity);
        assertTrue(SessionDao.getInstance(activity).querySessions().isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        await(() -> GameDataStore.getStickTimerRecord(activity) != -1L);
        SingleDataApi.getInstance().onPause(activity);
    }

    @Test
    public void exitSavesUploadsAndClearsTheTimes() throws Exception {
        Activity activity = SdkTestSupport.startGame();
        login(activity);
        String user = GameDataStore.getGameUserId(activity);
        long seconds = server.seconds(user);
        GameDataStore.setGameStartTime(activity, System.currentTimeMillis() - 30_000);

        SingleDataApi.getInstance().onEixtGame(activity);
        assertEquals(-1L, GameDataStore.getGameStartTime(activity));
        assertEquals(-1L, GameDataStore.getGameEndTime(activity));
        runStartedService();
        await(() -> server.seconds(user) == seconds + 30);
    }

    @Test
    public void exitOfANewUserRegistersFirst() throws Exception {
        Activity activity = SdkTestSupport.startGame();
        int logins = server.events("loginStart").size();
        GameDataStore.setGameStartTime(activity, System.currentTimeMillis() - 30_000);

        SingleDataApi.getInstance().onEixtGame(activity);
        await(() -> server.events("loginStart").size() == logins + 1);
        String user = GameDataStore.getGameUserId(activity);
        long seconds = server.seconds(user);
        runStartedService();
        await(() -> server.seconds(user) == seconds + 30);
    }

    @Test
    public void uploadClearsTheSessionsOnlyWhenAccepted() throws Exception {
        Activity activity = SdkTestSupport.startGame();
        login(activity);
        String user = GameDataStore.getGameUserId(activity);
        long seconds = server.seconds(user);
        SessionDao sessions = SessionDao.getInstance(activity);
        long now = System.currentTimeMillis();
        sessions.saveSession("12", String.valueOf(now), "1.0", TimeFormat.formatDate(now));
        sessions.saveSession("30", String.valueOf(now), "1.0", TimeFormat.formatDate(now));

        Reporter.reportTime(activity);
        TimeReportService service = runStartedService();
        await(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(seconds + 42, server.seconds(user));
        assertTrue(sessions.querySessions().isEmpty());

        GameDataStore.setGameUserId(activity, "unknown");
        sessions.saveSession("12", String.valueOf(now), "1.0", TimeFormat.formatDate(now));
        Reporter.reportTime(activity);
        TimeReportService refused = runStartedService();
        await(() -> shadowOf(refused).isStoppedBySelf());
        assertTrue(logged("上报失败,errorNum:3"));
        assertEquals(1, sessions.querySessions().size());
    }

    private static void pausedAt(Context context, long time) {
        context.getSharedPreferences("xlw_single_game_data", Context.MODE_PRIVATE).edit()
                .putLong("gameOnPauseTime", time).commit();
    }
}

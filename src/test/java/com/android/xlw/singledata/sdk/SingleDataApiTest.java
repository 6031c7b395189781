package com.android.xlw.singledata.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.xlw.singledata.sdk.util.GameDataStore;
import com.android.xlw.singledata.sdk.util.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SingleDataApiTest {

    @Test
    public void isDebugSwitchesLogger() {
        SingleDataApi.getInstance().isDebug(true);
        assertTrue(Logger.enabled);
        SingleDataApi.getInstance().isDebug(false);
        assertFalse(Logger.enabled);
    }

    @Test
    public void initReadsIdsAndClearsPauseTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameDataStore.setGameOnPauseTimeToNow(activity);
        SingleDataApi.getInstance().isDebug(true);
        SingleDataApi.getInstance().init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1L, GameDataStore.getGameOnPauseTime(activity));
        assertEquals("init success", ShadowLog.getLogsForTag("SingleDataApi").get(1).msg);
    }
}

/*
 * A minimal game Activity that wires the SDK into its lifecycle, played by one test. onCreate
 * turns on debug, then calls init and onLoginStart. onResume and onPause pass the application
 * context, and mission and exit calls go straight to the SDK. The test waits on server events
 * between steps because requests finish in the background.
 */
package com.android.xlw.singledata.sdk;

import static com.android.xlw.singledata.sdk.SdkTestSupport.await;
import static com.android.xlw.singledata.sdk.SdkTestSupport.server;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's example: a game's Activity calling the SDK, played under Robolectric against the
 * stand-in server, which prints each request it receives. Run it with `mvn test -Dtest=ExampleGame`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    public static class GameActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            SingleDataApi.getInstance().isDebug(true);
            SingleDataApi.getInstance().init(this);
            SingleDataApi.getInstance().onLoginStart(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            SingleDataApi.getInstance().onResume(getApplicationContext());
        }

        @Override
        protected void onPause() {
            super.onPause();
            SingleDataApi.getInstance().onPause(getApplicationContext());
        }

        void missionCleared(String missionId) {
            SingleDataApi.getInstance().onComplateMission(missionId);
        }

        void exitGame() {
            SingleDataApi.getInstance().onEixtGame(this);
            finish();
        }
    }

    @Test
    public void play() throws Exception {
        SdkTestSupport.resetSdk();
        // setup runs create, start and resume, so the login request from onCreate is already under
        // way here.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        await(() -> server.events("loginStart").size() == 1);
        game.get().missionCleared("1-1");
        await(() -> server.events("complateMission").size() == 1);
        // Pausing first means onPause reaches the SDK before onEixtGame is called.
        game.pause();
        game.get().exitGame();
    }
}

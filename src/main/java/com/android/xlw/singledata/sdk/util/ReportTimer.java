/*
 * Writes the current time into stick_timer_record every 10 seconds, with the first write made
 * immediately. All state is one static Timer. startTimer cancels any existing Timer before
 * creating a new one, so at most one recorder runs at a time.
 */
package com.android.xlw.singledata.sdk.util;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/*
    时间定时检查
 */
public class ReportTimer {
    /**
     * 定时将当前时间记录到本地
     */
    private static Timer timer;

    private static void resetTimer() {
        cancelTimer();
        //创建时间计时器
        timer = new Timer();
    }

    public static void startTimer(final Context context) {
        resetTimer();
        Logger.debug("SingleDataApi", "启动一个计时器");
        long delay = 0;
        long period = 1000 * 10;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                Logger.info("SingleDataApi", "记录当前时间：" + TimeFormat.formatTime(currentTime));
                // This runs on the Timer's own background thread, not the main thread.
                GameDataStore.setStickTimerRecord(context, currentTime);
            }
        }, delay, period);
    }

    public static void cancelTimer() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and resetTimer
            // creates a fresh one.
            timer.cancel();
            timer = null;
            Logger.info("SingleDataApi", "计时器取消");
        }
    }
}

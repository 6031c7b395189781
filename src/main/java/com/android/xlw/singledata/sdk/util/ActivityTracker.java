/*
 * Keeps the most recently attached Activity weakly, replacing any earlier one, without keeping it
 * alive.
 */
package com.android.xlw.singledata.sdk.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 持有游戏当前界面的弱引用
 */
public class ActivityTracker {

    private static WeakReference<Activity> activityRef;

    public static void attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }
}

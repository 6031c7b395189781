/*
 * Formats epoch milliseconds with the same "yyyy-MM-dd HH:mm:ss" pattern in two zones. formatTime
 * uses the device's default zone, and formatDate forces UTC. Each call builds its own
 * SimpleDateFormat, so no formatter instance is shared between threads.
 */
package com.android.xlw.singledata.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间格式化工具类
 */
public class TimeFormat {

    /**
     * 日志中显示的时间，本地时区
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * 存入session_time.createTime的时间，与SQLite的datetime('now')一样使用UTC
     */
    public static String formatDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}

package com.android.xlw.singledata.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class DeviceInfo {

    /**
     * 记录到会话中的版本号
     */
    public static String get(Context context) {
        return getAppVersion(context);
    }

    /**
     * 获取应用的versionName，取不到时为""
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}

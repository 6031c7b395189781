/*
 * Collects device, SIM, network, screen, location and app details, mostly as strings for request
 * fields. Telephony and location getters check the runtime permission first and return "" when it
 * is denied, and most getters turn a missing value into "". getDeviceId chains getImei,
 * getMacAddress, getSimSerialNumber and getUuid, and getOperatorName builds on getImsi. The only
 * persistent state is the generated UUID in shared preferences. Methods taking an Activity read
 * its window or requested orientation, so they need a live Activity rather than any Context.
 */
package com.android.xlw.singledata.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;

import java.util.UUID;

/**
 * 设备与应用信息
 */
public class DeviceInfo {

    /**
     * 获取应用的versionName，取不到时为""
     */
    public static String getAppVersion(Context context) {
        // Looks up this app's own package info. A null versionName gives "", and a
        // NameNotFoundException prints its stack trace and also gives "".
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

    /**
     * 获取设备型号
     *
     * @return 手机型号
     */
    public static String getDeviceModel() {
        // Manufacturer and model are joined with no separator. trim only strips outer spaces.
        return (Build.MANUFACTURER + Build.MODEL).trim();

    }

    /**
     * 获取系统版本
     *
     * @return 手机系统版本
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }


    /**
     * 获取IMEI
     *
     * @return 手机IMEI
     */
    public static String getImei(Context context) {
        // Without the phone-state permission this returns "" instead of reaching getDeviceId.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED)
            return "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        imei = imei == null ? "" : imei;
        // The raw IMEI reaches logcat only while Logger.enabled is true.
        Logger.debug("phoneInfo", "imei:" + imei);
        return imei;
    }

    /**
     * 获取IMSI
     */
    public static String getImsi(Context context) {
        // Uses the same permission gate as getImei. getOperatorName depends on this value, so
        // without READ_PHONE_STATE the operator name is always "Default".
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED)
            return "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        imsi = imsi == null ? "" : imsi;
        Logger.debug("phoneInfo", "imsi:" + imsi);
        return imsi;
    }

    /**
     * 获取MAC地址
     *
     * @return 手机的MAC地址
     */
    public static String getMacAddress(Context context) {
        // Unlike getImei there is no permission check here. Only a null WifiInfo or a null MAC
        // leads to "".
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (info != null) {
            String macAddress = info.getMacAddress();
            // A null MAC becomes "", so callers can test the result with isEmpty.
            macAddress = macAddress == null ? "" : macAddress;
            return macAddress;
        }
        return "";
    }

    /**
     * 获取SIM卡的序列号
     */
    public static String getSimSerialNumber(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED)
            return "";
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simSerialNumber = tel.getSimSerialNumber();
        // TextUtils.isEmpty covers both null and "", so either gives "".
        if (TextUtils.isEmpty(simSerialNumber))
            return "";
        return simSerialNumber;
    }

    /**
     * 获取SIM卡的运营商代码
     */
    public static String getSimOperator(Context context) {
        // No permission check is made. Both null and "" return "".
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = tel.getSimOperator();
        if (simOperator == null || simOperator.equals(""))
            return "";
        // Values longer than 6 characters are treated as a comma-separated list and only the first
        // entry is kept, e.g. "12345,67890" -> "12345".
        if (simOperator.length() > 6) {
            // Splitting a value that has no comma returns the whole string, so a long value such
            // as "1234567" comes back unchanged.
            simOperator = simOperator.split(",")[0];
        }
        return simOperator;
    }

    /**
     * 获取设备标识：依次尝试IMEI、MAC地址、SIM卡序列号，最后使用uuid
     */
    public static String getDeviceId(Context context) {
        // Fallback order is IMEI, MAC, SIM serial, then the stored UUID, and the first non-empty
        // value wins. The result can change between calls if permissions or connectivity change.
        String deviceId = getImei(context);
        if (!TextUtils.isEmpty(deviceId))
            return deviceId;
        deviceId = getMacAddress(context);
        if (!TextUtils.isEmpty(deviceId))
            return deviceId;
        deviceId = getSimSerialNumber(context);
        if (!TextUtils.isEmpty(deviceId))
            return deviceId;
        // getUuid always yields a non-empty value, creating one if needed, so this last step never
        // returns "".
        deviceId = getUuid(context);
        return deviceId;
    }

    /**
     * 获取uuid
     */
    public static String getUuid(Context context) {
        // Shares the preference file used by GameDataStore. The UUID is generated once and written
        // with commit, so later calls return the same value until app data is cleared.
        SharedPreferences sp = context.getSharedPreferences("xlw_single_game_data", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously and its boolean result is not checked. A failed write
            // still returns the new UUID, and the next call would then generate a different one.
            sp.edit().putString("uuid", uuid).commit();
            return uuid;
        }
        return uuid;
    }

    /**
     * getNetworkType
     *
     * @return 手机上网的网络类型:null(无网络)、2g、3g、4g、wifi，其他情况为空字符串
     */
    public static String getNetworkType(Context context) {
        // Returns "null" when there is no active network, and "" for mobile subtypes not listed
        // below or for other network types.
        String strNetworkType = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            strNetworkType = "null";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            strNetworkType = "wifi";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // For example, NETWORK_TYPE_HSPA, NETWORK_TYPE_HSUPA and NETWORK_TYPE_1xRTT match no
            // case below, so they report "" even though other subtypes of the same generation are
            // listed.
            final int networkType = networkInfo.getSubtype();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    strNetworkType = "2g";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    strNetworkType = "3g";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    strNetworkType = "4g";
                    break;

            }
        }
        return strNetworkType;
    }

    /**
     * getOperatorName
     *
     * @return 手机运营商名称
     */
    public static String getOperatorName(Context context) {
        // Stays "Default" when the IMSI is empty or starts with none of the listed prefixes.
        String operatorName = "Default";
        // getImsi returns "" when READ_PHONE_STATE is denied, so a denied permission and an
        // unknown prefix both end as "Default".
        String imsi = getImsi(context);
        if (imsi != null && imsi.length() > 0) {
            // Matching is by prefix only, so "46000" and "46002" both lead to the same name.
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                operatorName = "ChinaMobile";
            } else if (imsi.startsWith("46001")) {
                operatorName = "ChinaUnicom";
            } else if (imsi.startsWith("46003")) {
                operatorName = "ChinaTelecom";
            }
        }
        return operatorName;
    }

    /**
     * getLac
     *
     * @return 逻辑区域编码(Location Area Code, LAC)
     */
    public static String getLac(Context context) {
        // A denied permission returns "". Callers can tell this apart from the "0" returned when
        // permission is granted but no valid cell is found.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED)
            return "";
        // Stays "0" for non-GSM phones, when no GSM cell location is available, or when the cell
        // id fails the check below.
        int lac = 0;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation cellLocation = telephonyManager.getCellLocation();
        // Only PHONE_TYPE_GSM has a case. CDMA, SIP and no-phone devices go straight to returning
        // "0".
        int type = telephonyManager.getPhoneType();
        switch (type) {
            case TelephonyManager.PHONE_TYPE_GSM:
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                    int cid = gsmCellLocation.getCid();
                    // A cid of 0 or less, or 0xffff, is treated as no valid cell, and the LAC is
                    // then not read.
                    if (cid > 0 && cid != 0xffff) {
                        lac = gsmCellLocation.getLac();
                    }

                }
                break;
        }
        return String.valueOf(lac);
    }

    /**
     * getScreenWidth
     *
     * @return 屏幕宽度
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        // Width in pixels of the default display, read through the deprecated Display.getWidth,
        // which is why the warning is suppressed.
        return ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
    }

    /**
     * getScreenHeight
     *
     * @return 屏幕高度
     */
    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context context) {
        // Height counterpart of getScreenWidth, read the same way.
        return ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();
    }


    /**
     * getScreenOrientation
     *
     * @return 屏幕方向
     */
    public static int getScreenOrientation(Activity activity) {
        // Portrait maps to 1, reverse portrait to 2, landscape to 3, reverse landscape to 4. Every
        // other requested orientation, including unspecified, maps to 0.
        int screenOrientation = activity.getRequestedOrientation();
        // getRequestedOrientation reports what the Activity asked for, not how the device is held.
        // So SCREEN_ORIENTATION_SENSOR_LANDSCAPE or SCREEN_ORIENTATION_USER give 0 even when the
        // screen is landscape.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            return 1;//竖屏
        else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
            return 2;//竖屏翻转
        else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            return 3;//横屏
        else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
            return 4;//横屏翻转
        else return 0;
    }

    /**
     * getAndroidId
     *
     * @return 手机的AndroidId
     */
    public static String getAndroidId(Context context) {
        // Read through Settings.System and returned as is. Unlike the other getters, null is not
        // mapped to "".
        return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
    }

    /**
     * getBssid
     *
     * @return Basic Service Set Identifier(BSSID)
     */
    public static String getBssid(Context context) {
        // Same shape as getMacAddress: there is no permission check, and a null WifiInfo or BSSID
        // gives "".
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (info != null) {
            String bssid = info.getBSSID();
            bssid = bssid == null ? "" : bssid;
            return bssid;
        }
        return "";
    }


    /**
     * 获取手机屏幕密度
     */
    public static String getScreenDensity(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills the passed-in DisplayMetrics, and densityDpi is then turned to text,
        // e.g. 480 becomes "480".
        activity.getWindowManager()
                .getDefaultDisplay().getMetrics(metrics);
        return String.valueOf(metrics.densityDpi);
    }

    public static Location getLastLocation(Context context) {
        // Only NETWORK_PROVIDER is consulted. When it is disabled, the method returns null without
        // trying GPS or any other provider.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        //判断网络定位是否开启
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Returns null unless at least one of the fine or coarse location permissions is
            // granted.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // This line is logged only while Logger.enabled is true.
                Logger.info("SingleDataApi", "location 为null");
                return null;
            }
            // getLastKnownLocation can itself return null when the provider has no cached fix.
            // That null is passed through, and getLongitude and getLatitude map it to "".
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return location;
        }
        return null;
    }


    /**
     * Returns "" when no last location is available. getLatitude behaves the same way.
     */
    public static String getLongitude(Context context) {
        Location location = getLastLocation(context);
        if (location == null) {
            return "";
        }
        return String.valueOf(location.getLongitude());
    }

    public static String getLatitude(Context context) {
        Location location = getLastLocation(context);
        if (location == null) {
            return "";
        }
        return String.valueOf(location.getLatitude());
    }

    public static String getUserAgent(Context context) {
        // A throwaway WebView is built only to read its user agent. Creating a WebView has to
        // happen on the UI thread.
        final WebView webView = new WebView(context);
        // The view is never attached to a window. It gets a zero-size layout, its settings are
        // read, and it is destroyed before the string is returned.
        webView.layout(0, 0, 0, 0);
        String userAgent = webView.getSettings().getUserAgentString();
        webView.destroy();
        return userAgent;
    }

    public static String getScreenSizeLevel(Context context) {
        // Returns "1" for large and larger screen layouts and "0" otherwise.
        boolean isLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        // For example, SCREENLAYOUT_SIZE_XLARGE also passes the >= test and gives "1", while
        // SCREENLAYOUT_SIZE_NORMAL gives "0".
        return isLarge ? "1" : "0";
    }
}

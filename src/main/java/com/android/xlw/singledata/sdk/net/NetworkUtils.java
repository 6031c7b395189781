package com.android.xlw.singledata.sdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络访问工具类
 */
public class NetworkUtils {
    /**
     * 是否存在可用的访问网络连接
     *
     * @param context 上下文
     * @return true--有可用网络连接; false--无可用网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        // 1.判断是否有网络
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // 判断网络连接是否可用
        NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
        if (infos != null) {
            for (NetworkInfo networkInfo : infos) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
}

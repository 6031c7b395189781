package com.android.xlw.singledata.sdk.net;

/**
 * 网络请求回调
 */
public interface ResponseCallback {

    /**
     * @param data 服务器返回的数据，请求失败时为空
     * @param msg  请求结果描述
     */
    void onResponse(String data, String msg);
}

/*
 * Single no-argument callback the SDK calls once a registration succeeds.
 */
package com.android.xlw.singledata.sdk.interf;

/**
 * 注册回调，服务器返回gameUserId后通知调用者
 */
public interface RegistCallback {

    void registSuccess();
}

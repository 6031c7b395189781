/*
 * Signs text as the MD5 digest of its UTF-8 bytes, written as 32 lowercase hex characters. Each
 * byte is masked with 0xff and formatted with %02x, so a byte of 10 becomes "0a", not "a". If MD5
 * is unavailable, the result is "".
 */
package com.android.xlw.singledata.sdk.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名工具类
 */
public class SignUtils {

    /**
     * 签名：文本UTF-8字节的MD5，小写十六进制
     */
    public static String sign(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                sign.append(String.format("%02x", b & 0xff));
            }
            return sign.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}

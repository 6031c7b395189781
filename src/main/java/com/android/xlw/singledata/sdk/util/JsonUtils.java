/*
 * Wraps the object with JSONObject.wrap and returns its text. String.valueOf turns a null result
 * into "null".
 */
package com.android.xlw.singledata.sdk.util;

import org.json.JSONObject;

/**
 * JSON转换工具类
 */
public class JsonUtils {

    /**
     * Map转为JSON对象文本，List转为JSON数组文本
     */
    public static String toJson(Object object) {
        return String.valueOf(JSONObject.wrap(object));
    }
}

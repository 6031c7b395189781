/*
 * Turns a parameter map into either a JSON request body, through JsonUtils, or a URL query string.
 * In the query, keys are written as they are and only values are URL-encoded as UTF-8. Pairs
 * appear in the map's iteration order, and null values become the text "null".
 */
package com.android.xlw.singledata.sdk.net;

import com.android.xlw.singledata.sdk.util.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 请求参数拼装
 */
public class ParamBuilder {

    /**
     * 请求体，JSON格式
     */
    public static String buildBody(Map<String, Object> params) {
        return JsonUtils.toJson(params);
    }

    /**
     * "?k=v&..."形式的查询串，值经过URL编码
     */
    public static String buildQuery(Map<String, Object> params) {
        // An empty map gives "", with no leading "?".
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // The first pair gets "?" and later pairs "&", e.g. {a=1, b=x y} gives "?a=1&b=x+y".
            query.append(query.length() == 0 ? "?" : "&");
            query.append(entry.getKey()).append("=").append(encode(String.valueOf(entry.getValue())));
        }
        return query.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is reported unsupported, the raw value is used unencoded.
            return value;
        }
    }
}

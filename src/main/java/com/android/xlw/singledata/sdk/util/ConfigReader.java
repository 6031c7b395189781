/*
 * Reads one string setting from a properties file in the app's assets, by default
 * single_channel.properties. Each call opens and parses the whole file again without caching. A
 * missing key, an empty value or a read failure all return an empty string instead of null, and
 * other values come back trimmed.
 */
package com.android.xlw.singledata.sdk.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class ConfigReader {

    public static final String CHANNELCONFIG = "single_channel.properties";


    public static String getString(Context context, String key) {
        return getString(context, CHANNELCONFIG, key);
    }

    public static String getString(Context context, String path, String key) {
        BufferedReader reader = null;
        try {
            Properties properties = new Properties();
            // InputStreamReader uses the platform default charset, which on Android is UTF-8, so
            // the file is decoded as UTF-8.
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path)));
            properties.load(reader);
            String property = properties.getProperty(key);
            if (!isNotEmpty(property)) {
                return "";
            }
            return property.trim();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    public static boolean isNotEmpty(String str) {
        return !(str == null || str.length() <= 0);
    }
}

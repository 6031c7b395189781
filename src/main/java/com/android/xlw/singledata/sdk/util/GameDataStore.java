/*
 * Keeps the game user id and game timing values in one private SharedPreferences file,
 * xlw_single_game_data. The typed getters and setters all pass through putValue and getValue,
 * which choose the SharedPreferences method from the runtime type of the value or the default.
 * Times are epoch milliseconds, and -1 marks a time that is unset or cleared, so the clear methods
 * write -1 instead of removing the key. Writes go through ApplyCompat, which uses apply when it
 * exists and falls back to commit.
 */
package com.android.xlw.singledata.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GameDataStore {
    public static void setGameUserId(Context mContext, String gameUserId) {
        putValue(mContext, "gameUserId", gameUserId);
    }

    public static String getGameUserId(Context mContext) {
        // Returns an empty string when no user id has been stored yet.
        return (String) getValue(mContext, "gameUserId", "");
    }

    public static void setGameStartTime(Context mContext, long gameStartTime) {
        putValue(mContext, "gameStartTime", gameStartTime);
    }

    public static long getGameStartTime(Context mContext) {
        // The Long default -1L sends getValue to getLong. A plain int -1 would take the Integer
        // branch instead, and the cast to long would then throw ClassCastException.
        return (long) getValue(mContext, "gameStartTime", -1L);
    }

    public static void setGameEndTimeToNow(Context mContext) {
        putValue(mContext, "gameEndTime", System.currentTimeMillis());
    }

    public static long getGameEndTime(Context mContext) {
        return (long) getValue(mContext, "gameEndTime", -1L);
    }

    public static void setStickTimerRecord(Context mContext, long record) {
        putValue(mContext, "stick_timer_record", record);
    }

    public static long getStickTimerRecord(Context mContext) {
        return (long) getValue(mContext, "stick_timer_record", -1L);
    }

    public static void clearGameEndTime(Context mContext) {
        putValue(mContext, "gameEndTime", -1L);
    }

    public static void clearGameStartTime(Context mContext) {
        putValue(mContext, "gameStartTime", -1L);
    }

    public static void clearGameOnPauseTime(Context mContext) {
        putValue(mContext, "gameOnPauseTime", -1L);
    }

    public static void setGameOnPauseTimeToNow(Context mContext) {
        putValue(mContext, "gameOnPauseTime", System.currentTimeMillis());
    }

    public static long getGameOnPauseTime(Context mContext) {
        return (long) getValue(mContext, "gameOnPauseTime", -1L);
    }


    /**
     * The runtime type picks the typed put; for example, a long timestamp autoboxes to Long and is
     * stored with putLong. Types without a branch, such as Double, are stored as their toString
     * text.
     */
    private static void putValue(Context mContext, String key, Object value) {
        SharedPreferences sp = mContext.getSharedPreferences("xlw_single_game_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (int) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (long) value);
        } else {
            editor.putString(key, value.toString());
        }
        ApplyCompat.applyOrCommit(editor);
    }

    /**
     * The default's type picks the typed get, so each key must be read with a default of the same
     * type it was written with. SharedPreferences throws ClassCastException when the stored type
     * differs, and a default of an unlisted type returns null.
     */
    private static Object getValue(Context mContext, String key, Object dValue) {
        SharedPreferences sp = mContext.getSharedPreferences("xlw_single_game_data", Context.MODE_PRIVATE);
        if (dValue instanceof String) {
            return sp.getString(key, (String) dValue);
        } else if (dValue instanceof Integer) {
            return sp.getInt(key, (Integer) dValue);
        } else if (dValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) dValue);
        } else if (dValue instanceof Float) {
            return sp.getFloat(key, (Float) dValue);
        } else if (dValue instanceof Long) {
            return sp.getLong(key, (Long) dValue);
        }
        return null;
    }

    private static class ApplyCompat {
        /**
         * apply() looked up by reflection; if it is unavailable, commit() is used instead.
         */
        private static final Method applyMethod = lookupApplyMethod();

        /**
         * Editor.apply exists from API level 9. On older platforms getMethod throws, and the null
         * result makes applyOrCommit use commit.
         */
        private static Method lookupApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // never mind
            }
            return null;
        }

        /**
         * apply writes to disk in the background and reports no result. If the reflective call
         * fails for any of the caught reasons, the code falls through to a synchronous commit.
         */
        private static void applyOrCommit(SharedPreferences.Editor prefsEditor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(prefsEditor);
                    return;
                }
            } catch (IllegalArgumentException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
            prefsEditor.commit();
        }
    }

}

/*
 * Stand-in for Tumblr's key-value store com.tumblr.remember.Remember, written from the app's callers
 * (android/App and android/Hoard). Values live in the SharedPreferences file named in init(), which
 * keeps the whole file in memory once loaded. Reads go to that same object, so values that other
 * writers put in the file (the settings screen writes the app's default SharedPreferences, the file
 * App passes here) are seen at once.
 */
package com.tumblr.remember;

import android.content.Context;
import android.content.SharedPreferences;

public class Remember {

    private static volatile SharedPreferences preferences;

    private Remember() {
    }

    /**
     * Must run before any other call; prefsName is the SharedPreferences file that holds the values.
     */
    public static void init(Context context, String prefsName) {
        preferences = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static String getString(String key, String fallback) {
        return preferences.getString(key, fallback);
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long fallback) {
        return preferences.getLong(key, fallback);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int fallback) {
        return preferences.getInt(key, fallback);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean fallback) {
        return preferences.getBoolean(key, fallback);
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * Removes every key, then tells the callback (on the calling thread) whether the file was written.
     */
    public static void clear(Callback callback) {
        boolean success = preferences.edit().clear().commit();
        if (callback != null) {
            callback.apply(success);
        }
    }

    public interface Callback {
        void apply(Boolean success);
    }
}

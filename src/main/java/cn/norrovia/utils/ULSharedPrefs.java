/*
 * Wraps SharedPreferences as a shared singleton. Each call opens the named file in MODE_PRIVATE
 * through the given context and reads or writes one key.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one key of a named SharedPreferences file.
 */
public class ULSharedPrefs {
    private static final ULSharedPrefs instance = new ULSharedPrefs();

    public static ULSharedPrefs getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(Context context, String name, String key, boolean def) {
        return prefs(context, name).getBoolean(key, def);
    }

    public String getString(Context context, String name, String key, String def) {
        return prefs(context, name).getString(key, def);
    }

    public void putBoolean(Context context, String name, String key, boolean value) {
        // Each write is its own edit and is applied asynchronously: later reads in the process see
        // the value at once, while the disk write happens in the background.
        prefs(context, name).edit().putBoolean(key, value).apply();
    }

    public void putString(Context context, String name, String key, String value) {
        prefs(context, name).edit().putString(key, value).apply();
    }
}

/*
 * Wraps one private SharedPreferences file named config behind a single shared instance with typed
 * get and put calls.
 */
package com.obdeno.common.qrcode;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdeno.common.BaseApplication;

/**
 * The app's key-value store, saved on the device. Reads give "" / false / 0 for a missing key.
 */
public class ConfigHelper {

    public static final ConfigHelper instance = new ConfigHelper();

    private SharedPreferences prefs;

    public static ConfigHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Every read and write goes through here, so a call made before init falls back to the
     * application instance.
     */
    private SharedPreferences prefs() {
        if (prefs == null) {
            init(BaseApplication.getInstance());
        }
        return prefs;
    }

    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following read already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Lets a caller pick a default other than false for a missing key.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}

/*
 * Keeps the first application object created in a static field, so other code can reach it through
 * getInstance once onCreate has run.
 */
package com.obdeno.common;

import androidx.multidex.MultiDexApplication;

import com.b.a.j;

public abstract class BaseApplication extends MultiDexApplication{
    static  BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (instance == null) {
            instance = this;
        }
        j.a(this);

    }
}

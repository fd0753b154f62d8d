/*
 * Stores the application context statically in onCreate for Sep and other code; getContext returns
 * null before that.
 */
package com.torveza.base;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    public static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}

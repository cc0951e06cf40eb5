/*
 * Saves the application context in a static field in onCreate, so getAppContext returns null if it
 * is called before the application has been created.
 */
package cn.norrovia.base;

import android.app.Application;
import android.content.Context;

/**
 * The application named in the manifest. It keeps the application context for the modules.
 */
public class ULApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}

package com.renvozo.library.application;

import android.app.Application;
import android.content.Context;

/**
 * The Application base of the app: keeps the running Application so that code without a Context
 * (utilities, stores, the report SDK) can reach it.
 */
public class BaseApplication extends Application {

    private static BaseApplication sApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sApplication = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static BaseApplication getBaseApplication() {
        return sApplication;
    }
}

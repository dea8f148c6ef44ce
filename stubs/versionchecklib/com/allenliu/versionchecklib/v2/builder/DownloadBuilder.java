/*
 * Stand-in for CheckVersionLib's DownloadBuilder (not served), under the shortened names the app
 * calls. The library's own downloader is absent: c(context) (executeMission) hands the APK download
 * to the app's in-app downloader (cn.jpush.android.download2), which stores the file in its download
 * folder (j()) and starts the installer. Z/Y/K are the library's switches; they are kept only.
 */
package com.allenliu.versionchecklib.v2.builder;

import android.content.Context;
import android.os.Bundle;

import com.allenliu.versionchecklib.v2.a_2;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;

import java.io.File;

import cn.jpush.android.download2.DownloadConfig;

public class DownloadBuilder {

    private final UIData uiData;
    private boolean z;
    private boolean y;
    private boolean k;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    public DownloadBuilder Z(boolean value) {
        z = value;
        return this;
    }

    public DownloadBuilder Y(boolean value) {
        y = value;
        return this;
    }

    public DownloadBuilder K(boolean value) {
        k = value;
        return this;
    }

    /** The force-update listener; the app sets none. */
    public ForceUpdateListener o() {
        return null;
    }

    /** The folder the APK is downloaded to, ending in a separator. */
    public String j() {
        return DownloadConfig.getDownloadPath() + File.separator;
    }

    public void c(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (cn.jpush.android.local.ContextHolder.context == null) {
            cn.jpush.android.local.ContextHolder.context = app;
        }
        BuilderManager.INSTANCE.init(app, this);
        Bundle bundle = new Bundle();
        bundle.putString("message_id", "versionchecklib");
        bundle.putString("app_pkg_name", app.getPackageName());
        bundle.putString("download_url", uiData.getDownloadUrl());
        bundle.putBoolean("use_range", true);
        a_2.d().start(app, bundle);
    }
}

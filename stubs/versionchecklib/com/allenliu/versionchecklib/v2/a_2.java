/*
 * Stand-in for CheckVersionLib's mission holder (v2.a_2, shortened name, not served): d() gives the
 * instance, a() cancels the download missions. The missions run on the app's in-app downloader
 * (cn.jpush.android.download2).
 */
package com.allenliu.versionchecklib.v2;

import android.content.Context;
import android.os.Bundle;

import cn.jpush.android.download2.InAppDownloadManager;

public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private Context context;
    private Bundle mission;

    public static a_2 d() {
        return INSTANCE;
    }

    public synchronized void start(Context context, Bundle mission) {
        this.context = context;
        this.mission = mission;
        mission.putString("download_action", "download_add");
        InAppDownloadManager.getInstance(context).handleStartCommand(mission);
    }

    public synchronized void a() {
        if (mission != null) {
            mission.putString("download_action", "download_cancel");
            InAppDownloadManager.getInstance(context).handleStartCommand(mission);
            mission = null;
        }
    }
}

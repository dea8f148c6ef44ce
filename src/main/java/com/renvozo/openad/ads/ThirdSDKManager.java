/*
 * Keeps a process-wide map from SDK name to its Initial configuration and forwards initialization
 * to ThirdSdkInitializer. init replaces the map's contents with the non-null entries of a
 * non-empty list, keyed by getSdkName, so a later entry with the same name overwrites an earlier
 * one. It then always passes the list and listener on. getInitial and remove read and edit that
 * map by name, and ThirdSdkName collects the string names used as keys.
 */
package com.renvozo.openad.ads;

import android.text.TextUtils;

import com.renvozo.openad.ads.thirdsdk.ThirdSdkInitializer;
import com.renvozo.openad.common.util.CollectionUtils;
import com.renvozo.openad.data.bean.adn.Initial;
import com.renvozo.openad.data.callback.IInitListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;

public class ThirdSDKManager {

    @Retention(RetentionPolicy.RUNTIME)
    public @interface ThirdSdkName {
        String tencent = "gdt";     //广点通
        String baidu = "baidu";     // 百度
        String toutiao = "toutiao";   // 头条
        String kuaishou = "kuaishou";  //快手
        String meitu = "meitu";
        String jiguang = "jiguang";
    }

    /**
     * Static and created by the first non-empty init. Until then it is null, which getInitial and
     * remove treat as an empty map.
     */
    private static HashMap<String, Initial> initialsBySdk;
    private static ThirdSDKManager instance;

    private ThirdSDKManager() {
    }

    /**
     * Resolves through InstanceHolder, whose static field is set when that class is first loaded,
     * then caches the result in instance.
     */
    public static ThirdSDKManager getInstance() {
        if (instance == null) {
            instance = InstanceHolder.INSTANCE;
        }
        return instance;
    }

    public Initial getInitial(@ThirdSdkName String name) {
        Initial initial = null;
        // A null or empty name, a missing map or an unknown name all yield null, so callers must
        // handle a null Initial.
        if (!TextUtils.isEmpty(name) && initialsBySdk != null && initialsBySdk.size() != 0
                && initialsBySdk.containsKey(name)) {
            initial = initialsBySdk.get(name);
        }
        return initial;
    }


    public void init(ArrayList<Initial> datas, IInitListener listener) {

        if (!CollectionUtils.isEmpty(datas)) {
            int size = datas.size();
            if (initialsBySdk == null) {
                initialsBySdk = new HashMap<>();
            }
            // Cleared before refilling, so names absent from the new list drop out. An empty list
            // skips this and keeps the previous map.
            initialsBySdk.clear();
            for (int i = 0; i < size; i++) {
                Initial initial = datas.get(i);
                if (initial != null) {
                    initialsBySdk.put(initial.getSdkName(), initial);
                }
            }

        }

        // Called outside the emptiness check, so the initializer receives every list, including
        // one this map ignored.
        ThirdSdkInitializer.getInstance().init(datas,
                listener);
    }

    public void remove(@ThirdSdkName String name) {
        // Only edits the local map; nothing is passed on to ThirdSdkInitializer here.
        if (!TextUtils.isEmpty(name) && initialsBySdk != null && initialsBySdk.containsKey(name)) {
            initialsBySdk.remove(name);
        }
    }

    static class InstanceHolder {
        static ThirdSDKManager INSTANCE = new ThirdSDKManager();
    }
}

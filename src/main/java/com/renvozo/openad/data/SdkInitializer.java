/*
 * Runs the init steps in a fixed order: debug config, then the SdkContext credentials, device
 * info, location, a settings request, the network receiver, and finally third-party SDK setup with
 * the caller's params and listener. The settings request is only queued on
 * ThreadPools.requestExecutor, so its result can arrive after init returns.
 */
package com.renvozo.openad.data;

import android.content.Context;

import com.renvozo.openad.ads.ThirdSDKManager;
import com.renvozo.openad.common.feature.config.DebugConfig;
import com.renvozo.openad.data.bean.adn.Initial;
import com.renvozo.openad.data.callback.IInitListener;
import com.renvozo.openad.data.http.RequestBuilder2;
import com.renvozo.openad.data.internal.LocationCollector;
import com.renvozo.openad.data.internal.SdkSettings;
import com.renvozo.openad.data.receiver.NetStatusReceiver;

import java.util.ArrayList;

public class SdkInitializer {

    public static void init(Context context,
                     String authId,
                     String appKey,
                     String appSecret,
                     ArrayList<Initial> sdkParams,
                     IInitListener initListener) {
        DebugConfig.getInstance().loadConfig();
        SdkContext.getInstance().setInitParams(context, authId, appKey, appSecret);
        RequestBuilder2.getInstance().refreshDeviceInfo();
        LocationCollector.getInstance().initLocation(context);
        SdkSettings.getInstance(context).requestSettings();
        NetStatusReceiver.register(context.getApplicationContext());
        ThirdSDKManager.getInstance().init(sdkParams,initListener);
    }
}

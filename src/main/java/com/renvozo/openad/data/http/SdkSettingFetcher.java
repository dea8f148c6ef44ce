/*
 * Builds a settings request through RequestBuilder2, posts its protobuf bytes with HttpClient, and
 * hands the decoded SdkSettingResponse to a SettingCallback. On failure, the code and cause are
 * logged and the callback gets a bare onFailure.
 */
package com.renvozo.openad.data.http;

import android.content.Context;

import com.renvozo.openad.common.http.HttpClient;
import com.renvozo.openad.common.http.HttpResponse;
import com.renvozo.openad.common.http.ProtoRequestBody;
import com.renvozo.openad.common.http.ResponseCallback;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.bean.pb.SdkSettingResponseOuterClass.SdkSettingResponse;

import java.io.IOException;

/**
 * Fetches the wrapper's settings (switches, timeout, the ad networks to use) as a protobuf
 * SdkSettingResponse. The server's address is hidden in this build, so the request ends in
 * onFailure.
 */
public class SdkSettingFetcher {

    /** The ad server's settings address (hidden). */
    static String settingUrl = "";

    /**
     * onFailure carries no code or cause; those appear only in the debug log.
     */
    public interface SettingCallback {
        void onSuccess(SdkSettingResponse response);

        void onFailure();
    }

    public static void load(Context context, String settingVersion, boolean updateApplist, final SettingCallback callback) {
        ProtoRequestBody body = new ProtoRequestBody(RequestBuilder2.getInstance().buildSettingRequest(settingVersion, updateApplist));
        // Passes null where the bid fetch passes the slot's position id, because a settings
        // request belongs to no slot.
        HttpClient.requestWithRawBody(settingUrl, null, body, null, null, new ResponseCallback.DetailCallback() {
            @Override
            public Object parseResponse(HttpResponse response) throws IOException {
                // Takes the base class's parsed body as bytes and decodes it. A malformed body
                // throws IOException from parseResponse.
                return SdkSettingResponse.parseFrom((byte[]) super.parseResponse(response));
            }

            @Override
            public void onSuccess(Object result) {
                // With a null callback, the parsed result is dropped.
                if (callback != null) {
                    callback.onSuccess((SdkSettingResponse) result);
                }
            }

            @Override
            public void onFailure(int code, String cause) {
                LogUtils.d("[SdkSettingFetcher] setting request failed: " + code + ", " + cause);
                // The failure reaches the callback only after it has been logged.
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
}

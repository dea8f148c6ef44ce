/*
 * Sends a one-time activation report and retries it a limited number of times. reportActivation
 * runs on a ThreadUtils worker thread. It builds params from the three constructor strings, turns
 * them into JSON with Gson, AES-encrypts that JSON, Base64-encodes it and wraps it under "data"
 * before posting through MonitorHelper.sendPost. The shared callback reads the reply: a body of
 * "S" sets the activated flag in SdkSettings, so later calls return at once. Any other body, or a
 * transport failure, increments failCount and calls reportActivation again, which stops once
 * failCount reaches 3.
 */
package com.renvozo.openad.data.analyze;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.renvozo.openad.common.http.HttpResponse;
import com.renvozo.openad.common.http.ResponseCallback;
import com.renvozo.openad.common.util.AESCryptUtil;
import com.renvozo.openad.common.util.ThreadUtils;
import com.renvozo.openad.data.SdkContext;
import com.renvozo.openad.data.bean.ActivationRequestParams;
import com.renvozo.openad.data.http.RequestBuilder2;
import com.renvozo.openad.data.internal.SdkSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import com.renvozo.openad.common.http.JsonRequestBody;

/**
 * Activation 激活监测连接，上报服务端
 */
public class ActivationMonitor {

    private static final String TAG = "ActivationLinkMonitor";

    /**
     * Success marker; compared ignoring case, so a body of "s" also counts as success.
     */
    private static final String SUCCESS_FLAG = "S";

    /**
     * Shared by both failure paths of the callback; it starts at 0 per instance and is not stored
     * anywhere, so a new instance retries from scratch.
     */
    private int failCount;

    /**
     * Built on the first attempt and reused by every retry, so the payload is encrypted once and
     * each retry sends identical bytes.
     */
    private JsonRequestBody requestBody;
    private String paramOne;
    private String paramTwo;
    private String paramThree;

    private String aesKey;
    private String baseUrl;
    /**
     * JSON key under which the Base64 ciphertext travels in the POST body.
     */
    private final String dataKey = "data";
    private String requestUrl;

    public ActivationMonitor(String paramOne, String paramTwo, String paramThree) {
        this.paramOne = paramOne;
        this.paramTwo = paramTwo;
        this.paramThree = paramThree;

        aesKey = "YOUR_AES_KEY";
        baseUrl = "https://activation.example/v2/active";
        requestUrl = baseUrl + "?project=app_active";
    }

    /**
     * Each guard returns before any thread work. Tracing the retry limit: the first send fails and
     * failCount becomes 1, then a retry fails (2) and another fails (3), and the fourth call stops
     * at the guard, so one instance posts at most three times.
     */
    public void reportActivation() {
        Context context = SdkContext.getInstance().getContext();
        SdkSettings sdkSettings = SdkSettings.getInstance(context);
        if (sdkSettings.isActivated()) {
            return;
        }
        if (TextUtils.isEmpty(requestUrl)) {
            return;
        }
        // give up after three failed attempts
        if (failCount >= 3) {
            return;
        }

        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                if (requestBody == null) {
                    RequestBuilder2 requestBuilder2 = RequestBuilder2.getInstance();
                    ActivationRequestParams params = requestBuilder2.buildActivationParams(paramOne, paramTwo, paramThree);
                    Gson gson = new Gson();
                    String jsonParams = gson.toJson(params);
                    // getBytes() uses the platform default charset, which is UTF-8 on Android; the
                    // IV comes from AESCryptUtil's default.
                    byte[] data = AESCryptUtil.encrypt(jsonParams.getBytes(), aesKey, AESCryptUtil.getDefaultIV());
                    // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP keeps the
                    // result on one line.
                    String base64 = Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put(dataKey, base64);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    requestBody = new JsonRequestBody(jsonObject);
                }
                MonitorHelper.sendPost(requestUrl, requestBody, callback);
            }
        });
    }

    /**
     * All outcomes are decided in parseResponse and onFailure; onSuccess is left empty because
     * parseResponse already acted on the body.
     */
    private ResponseCallback callback = new ResponseCallback() {
        @Override
        public Object parseResponse(HttpResponse response) throws IOException {
            // Reading line by line drops line breaks, so a body of "S" followed by a newline still
            // matches the success flag.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();

            if (SUCCESS_FLAG.equalsIgnoreCase(stringBuilder.toString())) {
                SdkSettings settings = SdkSettings.getInstance(SdkContext.getInstance().getContext());
                settings.setActivated(true);
            } else {
                // Retrying goes back through reportActivation so its three-failure guard applies
                // to this path too.
                failCount++;
                reportActivation();
            }
            return null;
        }

        @Override
        public void onSuccess(Object object) {

        }

        @Override
        public void onFailure(int code, String cause) {
            // A transport failure counts the same as a non-success body.
            failCount++;
            reportActivation();
        }
    };
}

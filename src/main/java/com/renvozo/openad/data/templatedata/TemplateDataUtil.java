/*
 * Loads canned ad-server responses from the app's assets and parses them into protobuf messages.
 * Each method opens one asset named in TemplateProjectKey through the application context held by
 * MeituAdManager, joins its lines into a single JSON string, merges that into a fresh builder with
 * JsonFormat and builds the message. Any exception is logged under TEMPLATE_PROJECT_TAG and the
 * method returns null. The stream is closed in the finally block whenever it was opened.
 */
package com.renvozo.openad.data.templatedata;

import com.googlecode.protobuf.format.JsonFormat;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdManager;
import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass;
import com.renvozo.openad.data.bean.pb.SdkSettingResponseOuterClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TemplateDataUtil {

    /**
     * Log tag used when either loader catches an exception.
     */
    public static String TEMPLATE_PROJECT_TAG = "TemplateProject";

    /**
     * Returns the bid response parsed from the GET_AD asset, or null when the asset cannot be
     * opened or read or does not parse as an SdkBidResponse; exceptions are caught and logged,
     * never thrown.
     */
    public static SdkBidResponseOuterClass.SdkBidResponse getResponseFromFile() {
        InputStream    inputStream = null;
        BufferedReader bufferedReader;
        SdkBidResponseOuterClass.SdkBidResponse response = null;
        SdkBidResponseOuterClass.SdkBidResponse.Builder builder;
        try {
            inputStream = MeituAdManager.getApplicationContext().getResources().getAssets().open(TemplateProjectKey.GET_AD);
            if (inputStream == null) {
                return null;
            }
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String       line;
            StringBuilder result = new StringBuilder();

            // readLine strips line breaks, so the lines are joined with no separator; for JSON
            // this is harmless because newlines between tokens are only whitespace.
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
            //将String 还原为 对象
            String jsonStr = result.toString();
            builder = SdkBidResponseOuterClass.SdkBidResponse.newBuilder();
            // merge fills the builder from the JSON text and throws on malformed input, which the
            // catch below turns into a null result.
            JsonFormat.merge(jsonStr, builder);
            response = builder.build();

        } catch (Exception e) {
            LogUtils.e(TEMPLATE_PROJECT_TAG, "Exception: " + e.toString());
        } finally {
            // Only the asset stream is closed; the readers wrapping it hold no resources of their
            // own.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.printStackTrace(e);
                }

            }
        }
        return response;
    }


    /**
     * Same steps as getResponseFromFile, but reads the SETTING asset into an SdkSettingResponse
     * and returns null on any failure.
     */
    public static SdkSettingResponseOuterClass.SdkSettingResponse getSettingResponseFromFile() {

        InputStream                                       inputStream = null;
        BufferedReader                                    bufferedReader;
        SdkSettingResponseOuterClass.SdkSettingResponse   response = null;
        SdkSettingResponseOuterClass.SdkSettingResponse.Builder builder;
        try {
            inputStream = MeituAdManager.getApplicationContext().getResources().getAssets().open(TemplateProjectKey.SETTING);
            if (inputStream == null) {
                return null;
            }
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String       line;
            StringBuilder result = new StringBuilder();

            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
            //将String 还原为 对象
            String jsonStr = result.toString();
            builder = SdkSettingResponseOuterClass.SdkSettingResponse.newBuilder();
            JsonFormat.merge(jsonStr, builder);
            response = builder.build();

        } catch (Exception e) {
            LogUtils.e(TEMPLATE_PROJECT_TAG, "Exception: " + e.toString());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.printStackTrace(e);
                }

            }
        }
        return response;
    }

}

/*
 * Turns ad lifecycle callbacks into tracking GET requests built from two sets of URL lists. Each
 * callback picks its numbered list from each StringLists. The primary list goes through
 * reportNative, which builds a protobuf event, encrypts it and appends it to every URL. The
 * secondary list goes through reportUrls, which only fills session and request macros. Both paths
 * send from a ThreadUtils task, so the callbacks return before any request goes out. The request
 * and session ids fixed at construction are shared by every report, and onAdPre and onLoad3rdSdk
 * report only primary URLs.
 */
package com.renvozo.openad.data.analyze;

import android.text.TextUtils;
import android.util.Base64;

import com.google.protobuf.AbstractMessageLite;
import com.renvozo.openad.ads.reward.model.StringLists;
import com.renvozo.openad.common.util.AESCryptUtil;
import com.renvozo.openad.common.util.CollectionUtils;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.ThreadUtils;
import com.renvozo.openad.data.SdkContext;
import com.renvozo.openad.data.http.RequestBuilder2;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable with a fixed serialVersionUID, so serializing an instance succeeds only
 * if the StringLists fields are serializable too.
 */
public class NativeReportListener implements OnMonitEventListener, Serializable {

    /**
     * Source of the encrypted reports; getItemListN is chosen by event (1 ad pre, 2 click, 3
     * deeplink, 4 to 8 download, 9 and 10 install, 11 third-party load, 12 to 15 play, 16 render,
     * 17 visible). May be null; every callback checks it.
     */
    private StringLists primaryAd;
    /**
     * Source of the plain macro-filled reports, indexed like primaryAd; lists 1 and 11 are never
     * read. May be null.
     */
    private StringLists secondaryAd;
    private String requestId;
    private String sessionId;

    private static final long serialVersionUID = 1L;

    public NativeReportListener(StringLists primaryAd,StringLists secondaryAd,String requestId,String sessionId){
        this.primaryAd = primaryAd;
        this.secondaryAd = secondaryAd;
        this.requestId = requestId;
        this.sessionId = sessionId;
    }

    /**
     * Builds the resultCode string for onLoad3rdSdk; code is stored as a string and a null msg
     * becomes empty, so code 3 with msg null gives {"code":"3","msg":""}. A JSONException is only
     * printed, and whatever was put before it is still returned.
     */
    private String buildResultMsg(int code, String msg) {
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("code", "" + code);
            msgObj.put("msg", msg != null ? msg : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (LogUtils.isEnabled) {
            LogUtils.d(" [report] generateResultMsg:code:" + code + ",msg:" + msg +",adNetworkId:"+msgObj.toString());
        }
        return msgObj.toString();
    }

    /**
     * Sends all URLs one after another inside a single background task; null or empty entries are
     * skipped, so a list of only blanks sends nothing.
     */
    private void reportUrls(final List<String> urls) {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    if (TextUtils.isEmpty(url)){
                        continue;
                    }
                    // Reassigns only the loop variable; the caller's list is not modified.
                    url = TrackUrlMacros.fillMacros(url,sessionId,requestId);
                    MonitorHelper.sendGet(url);
                }
            }
        });
    }

    /**
     * v becomes the event value in the payload: play callbacks pass their time t, the rest pass 0.
     * resultCode is non-null only from onLoad3rdSdk. The payload is built and encrypted once per
     * call and shared by every URL; an exception anywhere stops the remaining URLs and is only
     * printed.
     */
    private void reportNative(final List<String> urls, long v, final String resultCode, final String adNetworkId) {
        final long eventValue = v;

        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (LogUtils.isEnabled) {
                        // urls.get(0) cannot fail here because every caller checks the list is
                        // non-empty first.
                        LogUtils.d(" [report] reportNative:adNetworkId:" + adNetworkId + ",resultCode:" + resultCode + ",url:" + urls.get(0));
                    }
                    // Seconds since the epoch truncated to int; the same value goes into the
                    // payload and into each URL, so they agree.
                    int timestamp = (int) (System.currentTimeMillis() / 1000);
                    AbstractMessageLite qEnv = RequestBuilder2.getInstance()
                            .buildQEnv(timestamp, requestId, eventValue, adNetworkId, resultCode);

                    // the event payload is AES-encrypted with the app secret and appended to every url as "e"
                    String appSecret = SdkContext.getInstance().getAppSecret();
                    // URL_SAFE with NO_WRAP keeps the Base64 free of '+', '/' and line breaks, so
                    // it can be appended to a query string as is.
                    String encryptResult = Base64.encodeToString(
                            AESCryptUtil.encrypt(qEnv.toByteArray(), appSecret, AESCryptUtil.getDefaultIV()),
                            Base64.NO_WRAP | Base64.URL_SAFE);

                    encryptResult = "&e=" + encryptResult;
                    // Unlike reportUrls, these URLs get no session or request macro fill; the
                    // request id travels inside the encrypted payload instead. Blank entries are
                    // not skipped here.
                    for (String item : urls) {
                        item = TrackUrlMacros.replaceTimestamp(item, timestamp);
                        item = TrackUrlMacros.stripMacros(item);
                        item = item + encryptResult;
                        MonitorHelper.sendGet(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAdPre(String adnetworkid) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [report] onAdPre:adNetworkId:" + adnetworkid);
        }
        // Only the primary list is sent for this event; the network id is passed through into the
        // payload.
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getItemList1())) {
            reportNative(primaryAd.getItemList1(), 0, null, adnetworkid);
        }
    }


    @Override
    public void onClicked(String adnetworkid) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [report] onClick:," + "adnetworkId:" + adnetworkid);
        }
        // Both sets use list 2; only the primary report carries the network id.
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getItemList2())) {
            reportNative(primaryAd.getItemList2(), 0, null, adnetworkid);
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getItemList2())) {
            reportUrls(secondaryAd.getItemList2());
        }
    }

    @Override
    public void onDeeplinkOpened(String adnetworkid,boolean isSuccess, int errorCode) {
        // isSuccess and errorCode are not put into either report, so a failed and a successful
        // open send the same list 3.
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getItemList3())) {
            reportNative(primaryAd.getItemList3(), 0, null, adnetworkid);
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getItemList3())) {
            reportUrls(secondaryAd.getItemList3());
        }
    }

    @Override
    public void onDownloadCompleted(String adnetworkid) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getItemList4())) {
            // Download and install callbacks pass an empty network id to the payload rather than
            // adnetworkid.
            reportNative(primaryAd.getItemList4(), 0, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getItemList4())) {
            reportUrls(secondaryAd.getItemList4());
        }
    }

    @Override
    public void onDownloadFailed(String adnetworkid) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getItemList5())) {
            reportNative(primaryAd.getItemList5(), 0, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getItemList5())) {
            reportUrls(secondaryAd.getItemList5());
        }
    }

    @Override
    public void onDownloadPaused(String adnetworkid) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getItemList6())) {
            reportNative(primaryAd.getItemList6(), 0, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getItemList6())) {
            reportUrls(secondaryAd.getItemList6());
        }
    }

    @Override
    public void onDownloadResumed(String adnetworkid) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getItemList7())) {
            reportNative(primaryAd.getItemList7(), 0, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getItemList7())) {
            reportUrls(secondaryAd.getItemList7());
        }
    }

    @Override
    public void onDownloadStarted(String adnetworkid) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getItemList8())) {
            reportNative(primaryAd.getItemList8(), 0, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getItemList8())) {
            reportUrls(secondaryAd.getItemList8());
        }
    }

    @Override
    public void onInstallBegin(String adnetworkid) {

        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getItemList9())) {
            reportNative(primaryAd.getItemList9(), 0, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getItemList9())) {
            reportUrls(secondaryAd.getItemList9());
        }
    }

    @Override
    public void onInstallCompleted(String adnetworkid) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getItemList10())) {
            reportNative(primaryAd.getItemList10(), 0, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getItemList10())) {
            reportUrls(secondaryAd.getItemList10());
        }
    }

    @Override
    public void onLoad3rdSdk(int code, String msg,String adNetworkId) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [report] onLoad3rdSdk:code:" + code + ",msg:" + msg +",adNetworkId:"+adNetworkId);
        }
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getItemList11())) {
            // The only callback that fills resultCode, with code and msg packed as JSON by
            // buildResultMsg; no secondary list is sent.
            reportNative(primaryAd.getItemList11(), 0, buildResultMsg(code, msg),adNetworkId);
        }
    }

    @Override
    public void onPlayCompleted(long t, String adnetworkid) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getItemList12())) {
            // Play duration t is passed as the event value; onPlayStarted passes 0 instead.
            reportNative(primaryAd.getItemList12(), t, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getItemList12())) {
            reportUrls(secondaryAd.getItemList12());
        }
    }

    @Override
    public void onPlayPaused(long t, String adnetworkid) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getItemList13())) {
            reportNative(primaryAd.getItemList13(), t, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getItemList13())) {
            reportUrls(secondaryAd.getItemList13());
        }
    }

    @Override
    public void onPlayResumed(long t, String adnetworkid) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getItemList14())) {
            reportNative(primaryAd.getItemList14(), t, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getItemList14())) {
            reportUrls(secondaryAd.getItemList14());
        }
    }

    @Override
    public void onPlayStarted(String adnetworkid) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getItemList15())) {
            reportNative(primaryAd.getItemList15(), 0, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getItemList15())) {
            reportUrls(secondaryAd.getItemList15());
        }
    }

    @Override
    public void onRenderExposured(String adNetworkId) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [report] onRenderExposured:," + "adnetworkId:" + adNetworkId);
        }
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getItemList16())) {
            // Exposure callbacks, like click and ad pre, forward the network id into the payload.
            reportNative(primaryAd.getItemList16(), 0, null, adNetworkId);
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getItemList16())) {
            reportUrls(secondaryAd.getItemList16());
        }
    }

    @Override
    public void onVisibleExposured(String adNetworkId) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [report] onVisibleExposured:," + "adnetworkId:" + adNetworkId);
        }
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getItemList17())) {
            reportNative(primaryAd.getItemList17(), 0, null,adNetworkId);
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getItemList17())) {
            reportUrls(secondaryAd.getItemList17());
        }
    }

}

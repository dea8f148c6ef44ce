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

public class NativeReportListener implements OnMonitEventListener, Serializable {

    private StringLists primaryAd;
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

    private void reportUrls(final List<String> urls) {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    if (TextUtils.isEmpty(url)){
                        continue;
                    }
                    url = TrackUrlMacros.fillMacros(url,sessionId,requestId);
                    MonitorHelper.sendGet(url);
                }
            }
        });
    }

    private void reportNative(final List<String> urls, long v, final String resultCode, final String adNetworkId) {
        final long eventValue = v;

        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [report] reportNative:adNetworkId:" + adNetworkId + ",resultCode:" + resultCode + ",url:" + urls.get(0));
                    }
                    int timestamp = (int) (System.currentTimeMillis() / 1000);
                    AbstractMessageLite qEnv = RequestBuilder2.getInstance()
                            .buildQEnv(timestamp, requestId, eventValue, adNetworkId, resultCode);

                    // the event payload is AES-encrypted with the app secret and appended to every url as "e"
                    String appSecret = SdkContext.getInstance().getAppSecret();
                    String encryptResult = Base64.encodeToString(
                            AESCryptUtil.encrypt(qEnv.toByteArray(), appSecret, AESCryptUtil.getDefaultIV()),
                            Base64.NO_WRAP | Base64.URL_SAFE);

                    encryptResult = "&e=" + encryptResult;
                    for (String item : urls) {
                        item = TrackUrlMacros.replaceTimestamp(item, timestamp);
                        TrackUrlMacros.stripMacros(item);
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
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getAdPreUrls())) {
            reportNative(primaryAd.getAdPreUrls(), 0, null, adnetworkid);
        }
    }


    @Override
    public void onClicked(String adnetworkid) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [report] onClick:," + "adnetworkId:" + adnetworkid);
        }
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getClickUrls())) {
            reportNative(primaryAd.getClickUrls(), 0, null, adnetworkid);
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getClickUrls())) {
            reportUrls(secondaryAd.getClickUrls());
        }
    }

    @Override
    public void onDeeplinkOpened(String adnetworkid,boolean isSuccess, int errorCode) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getDeeplinkOpenUrls())) {
            reportNative(primaryAd.getDeeplinkOpenUrls(), 0, null, adnetworkid);
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getDeeplinkOpenUrls())) {
            reportUrls(secondaryAd.getDeeplinkOpenUrls());
        }
    }

    @Override
    public void onDownloadCompleted(String adnetworkid) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getDownloadCompleteUrls())) {
            reportNative(primaryAd.getDownloadCompleteUrls(), 0, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getDownloadCompleteUrls())) {
            reportUrls(secondaryAd.getDownloadCompleteUrls());
        }
    }

    @Override
    public void onDownloadFailed(String adnetworkid) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getDownloadFailUrls())) {
            reportNative(primaryAd.getDownloadFailUrls(), 0, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getDownloadFailUrls())) {
            reportUrls(secondaryAd.getDownloadFailUrls());
        }
    }

    @Override
    public void onDownloadPaused(String adnetworkid) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getDownloadPauseUrls())) {
            reportNative(primaryAd.getDownloadPauseUrls(), 0, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getDownloadPauseUrls())) {
            reportUrls(secondaryAd.getDownloadPauseUrls());
        }
    }

    @Override
    public void onDownloadResumed(String adnetworkid) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getDownloadResumeUrls())) {
            reportNative(primaryAd.getDownloadResumeUrls(), 0, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getDownloadResumeUrls())) {
            reportUrls(secondaryAd.getDownloadResumeUrls());
        }
    }

    @Override
    public void onDownloadStarted(String adnetworkid) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getDownloadStartUrls())) {
            reportNative(primaryAd.getDownloadStartUrls(), 0, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getDownloadStartUrls())) {
            reportUrls(secondaryAd.getDownloadStartUrls());
        }
    }

    @Override
    public void onInstallBegin(String adnetworkid) {

        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getInstallBeginUrls())) {
            reportNative(primaryAd.getInstallBeginUrls(), 0, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getInstallBeginUrls())) {
            reportUrls(secondaryAd.getInstallBeginUrls());
        }
    }

    @Override
    public void onInstallCompleted(String adnetworkid) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getInstallCompleteUrls())) {
            reportNative(primaryAd.getInstallCompleteUrls(), 0, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getInstallCompleteUrls())) {
            reportUrls(secondaryAd.getInstallCompleteUrls());
        }
    }

    @Override
    public void onLoad3rdSdk(int code, String msg,String adNetworkId) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [report] onLoad3rdSdk:code:" + code + ",msg:" + msg +",adNetworkId:"+adNetworkId);
        }
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getLoad3rdSdkUrls())) {
            reportNative(primaryAd.getLoad3rdSdkUrls(), 0, buildResultMsg(code, msg),adNetworkId);
        }
    }

    @Override
    public void onPlayCompleted(long t, String adnetworkid) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getPlayCompleteUrls())) {
            reportNative(primaryAd.getPlayCompleteUrls(), t, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getPlayCompleteUrls())) {
            reportUrls(secondaryAd.getPlayCompleteUrls());
        }
    }

    @Override
    public void onPlayPaused(long t, String adnetworkid) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getPlayPauseUrls())) {
            reportNative(primaryAd.getPlayPauseUrls(), t, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getPlayPauseUrls())) {
            reportUrls(secondaryAd.getPlayPauseUrls());
        }
    }

    @Override
    public void onPlayResumed(long t, String adnetworkid) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getPlayResumeUrls())) {
            reportNative(primaryAd.getPlayResumeUrls(), t, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getPlayResumeUrls())) {
            reportUrls(secondaryAd.getPlayResumeUrls());
        }
    }

    @Override
    public void onPlayStarted(String adnetworkid) {
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getPlayStartUrls())) {
            reportNative(primaryAd.getPlayStartUrls(), 0, null, "");
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getPlayStartUrls())) {
            reportUrls(secondaryAd.getPlayStartUrls());
        }
    }

    @Override
    public void onRenderExposured(String adNetworkId) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [report] onRenderExposured:," + "adnetworkId:" + adNetworkId);
        }
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getRenderExposureUrls())) {
            reportNative(primaryAd.getRenderExposureUrls(), 0, null, adNetworkId);
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getRenderExposureUrls())) {
            reportUrls(secondaryAd.getRenderExposureUrls());
        }
    }

    @Override
    public void onVisibleExposured(String adNetworkId) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [report] onVisibleExposured:," + "adnetworkId:" + adNetworkId);
        }
        if (primaryAd != null && !CollectionUtils.isEmpty(primaryAd.getVisibleExposureUrls())) {
            reportNative(primaryAd.getVisibleExposureUrls(), 0, null,adNetworkId);
        }
        if (secondaryAd != null && !CollectionUtils.isEmpty(secondaryAd.getVisibleExposureUrls())) {
            reportUrls(secondaryAd.getVisibleExposureUrls());
        }
    }

}

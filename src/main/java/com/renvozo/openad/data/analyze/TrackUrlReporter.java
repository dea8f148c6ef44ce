/*
 * Reports ad events by sending a GET to every URL in the TrackUrl list that matches the event.
 * Each report runs on a ThreadUtils worker thread. RequestBuilder2 builds an envelope message from
 * the current seconds, the request id, the playing time, the stored adPreInfo and an optional
 * result JSON. The envelope is AES-encrypted with the app secret and added to each URL as an "e"
 * parameter. For each URL, the timestamp and deeplink-result macros are filled first, and every
 * other macro is then removed.
 */
package com.renvozo.openad.data.analyze;

import android.util.Base64;

import com.google.protobuf.AbstractMessageLite;
import com.renvozo.openad.common.util.AESCryptUtil;
import com.renvozo.openad.common.util.ThreadUtils;
import com.renvozo.openad.data.SdkContext;
import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass;
import com.renvozo.openad.data.http.RequestBuilder2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackUrlReporter implements OnMonitEventListener {

    private SdkBidResponseOuterClass.SdkBidResponse.Impression.MaterialMeta.TrackUrl trackUrl;

    private String requestId;
    /**
     * Set only by onAdPre and sent in the envelope of every later report; it is null until onAdPre
     * runs.
     */
    private String adPreInfo;

    public TrackUrlReporter(SdkBidResponseOuterClass.SdkBidResponse.Impression.MaterialMeta.TrackUrl trackUrl, String requestId) {
        this.trackUrl = trackUrl;
        this.requestId = requestId;
    }

    /**
     * The code is stored as a string and a null msg becomes empty; code 404 with msg null gives
     * {"code":"404","msg":""}.
     */
    private String buildResultJson(int code, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "" + code);
            jsonObject.put("msg", msg == null ? "" : msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends false as the deeplink result, so any __DP_RESULT__ in these URLs becomes "1".
     */
    private void reportUrls(List<String> urls, long playingTime, String resultJson) {
        reportUrlsWithDpResult(urls, playingTime, resultJson, false);
    }

    private void reportUrlsWithDpResult(List<String> urls, final long playingTime, final String resultJson, final boolean dpResult) {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                try {
                    // One value, in seconds, feeds both the envelope and __TIMESTAMP__, so the two
                    // agree for every URL of this event.
                    int step = (int) (System.currentTimeMillis() / 1000);
                    RequestBuilder2 requestBuilder2 = RequestBuilder2.getInstance();

                    // Built once per event and shared by all its URLs, so every URL gets the same
                    // "e" value.
                    AbstractMessageLite qEnv = requestBuilder2.buildQEnv(step, requestId, playingTime, adPreInfo, resultJson);

                    byte[] data = qEnv.toByteArray();
                    String secret = SdkContext.getInstance().getAppSecret();
                    // The parameter is added with a leading '&' straight after whatever the URL
                    // text ends with.
                    String params = "&" + "e" + "=" + Base64.encodeToString(AESCryptUtil.encrypt(data, secret, AESCryptUtil.getDefaultIV()), Base64.URL_SAFE | Base64.NO_WRAP);

                    for (String url : urls) {
                        url = TrackUrlMacros.replaceTimestamp(url, step);
                        url = TrackUrlMacros.replaceDpResult(url, dpResult);
                        // Unlike fillMacros, this removes device and id macros instead of filling
                        // them.
                        String strippedUrl = TrackUrlMacros.stripMacros(url);
                        MonitorHelper.sendGet(strippedUrl + params);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAdPre(String preInfo) {
        // Stored before the URL check, so it is kept even when there are no fill URLs.
        adPreInfo = preInfo;
        if (trackUrl != null && trackUrl.getFillUrlCount() > 0) {
            reportUrls(trackUrl.getFillUrlList(), 0, null);
        }
    }

    @Override
    public void onLoad3rdSdk(int code, String msg, String preInfo) {
        if (trackUrl != null && trackUrl.getLoad3RdsdkUrlCount() > 0) {
            // The SDK load result goes into the envelope as JSON built by buildResultJson.
            reportUrls(trackUrl.getLoad3RdsdkUrlList(), 0, buildResultJson(code, msg));
        }
    }

    @Override
    public void onRenderExposured(String preInfo) {
        // The count check avoids scheduling thread work when the list is empty.
        if (trackUrl.getShowUrlCount() > 0) {
            reportUrls(trackUrl.getShowUrlList(), 0, null);
        }
    }

    @Override
    public void onVisibleExposured(String preInfo) {
        if (trackUrl.getViewUrlCount() > 0) {
            reportUrls(trackUrl.getViewUrlList(), 0, null);
        }
    }

    @Override
    public void onClicked(String preInfo) {
        if (trackUrl.getClickUrlCount() > 0) {
            reportUrls(trackUrl.getClickUrlList(), 0, null);
        }
    }

    @Override
    public void onDeeplinkOpened(String preInfo, boolean isSucceed, int code) {
        if (trackUrl.getDeeplinkOpenUrlCount() > 0) {
            // isSucceed becomes the deeplink result, so a successful open sends "0".
            reportUrlsWithDpResult(trackUrl.getDeeplinkOpenUrlList(), 0, null, isSucceed);
        }
    }

    @Override
    public void onDownloadStarted(String preInfo) {
        if (trackUrl.getDownloadBeginUrlCount() > 0) {
            reportUrls(trackUrl.getDownloadBeginUrlList(), 0, null);
        }
    }

    @Override
    public void onDownloadPaused(String preInfo) {
        if (trackUrl.getDownloadPauseUrlCount() > 0) {
            reportUrls(trackUrl.getDownloadPauseUrlList(), 0, null);
        }
    }

    @Override
    public void onDownloadResumed(String preInfo) {
        if (trackUrl.getDownloadContinueUrlCount() > 0) {
            reportUrls(trackUrl.getDownloadContinueUrlList(), 0, null);
        }
    }

    @Override
    public void onDownloadCompleted(String preInfo) {
        if (trackUrl.getDownloadSuccUrlCount() > 0) {
            reportUrls(trackUrl.getDownloadSuccUrlList(), 0, null);
        }
    }

    @Override
    public void onDownloadFailed(String preInfo) {
        if (trackUrl.getDownloadFailedUrlCount() > 0) {
            reportUrls(trackUrl.getDownloadFailedUrlList(), 0, null);
        }
    }

    @Override
    public void onInstallBegin(String preInfo) {
        if (trackUrl.getInstallBeginUrlCount() > 0) {
            reportUrls(trackUrl.getInstallBeginUrlList(), 0, null);
        }
    }

    @Override
    public void onInstallCompleted(String preInfo) {
        if (trackUrl.getInstallSuccUrlCount() > 0) {
            reportUrls(trackUrl.getInstallSuccUrlList(), 0, null);
        }
    }

    @Override
    public void onPlayStarted(String preInfo) {
        if (trackUrl.getVideoBeginUrlCount() > 0) {
            reportUrls(trackUrl.getVideoBeginUrlList(), 0, null);
        }
    }

    @Override
    public void onPlayPaused(long playingTime, String preInfo) {
        if (trackUrl.getVideoPauseUrlCount() > 0) {
            // Only the three video-progress events pass a non-zero playing time; every other event
            // sends 0.
            reportUrls(trackUrl.getVideoPauseUrlList(), playingTime, null);
        }
    }

    @Override
    public void onPlayResumed(long playingTime, String preInfo) {
        if (trackUrl.getVideoContinueUrlCount() > 0) {
            reportUrls(trackUrl.getVideoContinueUrlList(), playingTime, null);
        }
    }

    @Override
    public void onPlayCompleted(long playingTime, String preInfo) {
        if (trackUrl.getVideoOverUrlCount() > 0) {
            reportUrls(trackUrl.getVideoOverUrlList(), playingTime, null);
        }
    }
}

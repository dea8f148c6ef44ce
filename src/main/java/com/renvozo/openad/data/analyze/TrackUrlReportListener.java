/*
 * Sends plain tracking GET requests for one impression's TrackUrl protobuf. Each callback checks
 * the count of its matching URL list and hands the list to reportUrls, which fills session and
 * request macros and sends the URLs from a ThreadUtils task. onAdPre and onLoad3rdSdk send
 * nothing, and event values such as play time are not sent. trackUrl is read without a null check,
 * so it must be non-null before any callback fires.
 */
package com.renvozo.openad.data.analyze;

import android.text.TextUtils;

import com.renvozo.openad.common.util.ThreadUtils;
import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass;

import java.util.List;

/**
 * Unlike NativeReportListener it is not Serializable and has a single URL source, with no
 * encrypted payload.
 */
public class TrackUrlReportListener implements OnMonitEventListener {
    private SdkBidResponseOuterClass.SdkBidResponse.Impression.MaterialMeta.TrackUrl trackUrl;
    private String sessionId;
    private String requestId;

    public TrackUrlReportListener(SdkBidResponseOuterClass.SdkBidResponse.Impression.MaterialMeta.TrackUrl trackUrl,String sessionId,String requestId){
        this.trackUrl = trackUrl;
        this.sessionId = sessionId;
        this.requestId = requestId;
    }

    /**
     * Runs the whole list in one background task; null or empty entries are skipped and the rest
     * get sessionId and requestId filled before the GET.
     */
    private void reportUrls(final List<String> urls) {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    url = TrackUrlMacros.fillMacros(url, sessionId, requestId);
                    MonitorHelper.sendGet(url);

                }
            }
        });
    }

    /**
     * TrackUrl has no list read for this event, so the callback sends nothing.
     */
    @Override
    public void onAdPre(String adnetworkid) {

    }

    @Override
    public void onClicked(String adnetworkid) {
        // The count check avoids scheduling a background task when the list is empty.
        if (trackUrl.getClickUrlCount() > 0 ){
            reportUrls(trackUrl.getClickUrlList());
        }
    }

    /**
     * isSuccess and errorCode are not used; both outcomes send the same deeplink list.
     */
    @Override
    public void onDeeplinkOpened(String adnetworkid,boolean isSuccess, int errorCode) {
        if (trackUrl.getDeeplinkOpenUrlCount() > 0 ){
            reportUrls(trackUrl.getDeeplinkOpenUrlList());
        }
    }

    @Override
    public void onDownloadCompleted(String adnetworkid) {
        if (trackUrl.getDownloadSuccUrlCount() > 0 ){
            reportUrls(trackUrl.getDownloadSuccUrlList());
        }
    }

    @Override
    public void onDownloadFailed(String adnetworkid) {
        if (trackUrl.getDownloadFailedUrlCount() > 0 ){
            reportUrls(trackUrl.getDownloadFailedUrlList());
        }
    }

    @Override
    public void onDownloadPaused(String adnetworkid) {
        if (trackUrl.getDownloadPauseUrlCount() > 0 ){
            reportUrls(trackUrl.getDownloadPauseUrlList());
        }
    }

    @Override
    public void onDownloadResumed(String adnetworkid) {
        if (trackUrl.getDownloadContinueUrlCount() > 0 ){
            reportUrls(trackUrl.getDownloadContinueUrlList());
        }
    }

    @Override
    public void onDownloadStarted(String adnetworkid) {
        if (trackUrl.getDownloadBeginUrlCount() > 0 ){
            reportUrls(trackUrl.getDownloadBeginUrlList());
        }
    }

    @Override
    public void onInstallBegin(String adnetworkid) {
        if (trackUrl.getInstallBeginUrlCount() > 0){
            reportUrls(trackUrl.getInstallBeginUrlList());
        }
    }

    @Override
    public void onInstallCompleted(String adnetworkid) {
        if (trackUrl.getInstallSuccUrlCount() > 0){
            reportUrls(trackUrl.getInstallSuccUrlList());
        }
    }

    /**
     * No TrackUrl list is read for third-party load results, so code and msg are dropped.
     */
    @Override
    public void onLoad3rdSdk(int code, String msg, String adNetworkId) {

    }

    /**
     * The play time t is not forwarded; only the URLs are requested.
     */
    @Override
    public void onPlayCompleted(long t, String adnetworkid) {
        if (trackUrl.getVideoOverUrlCount() > 0){
            reportUrls(trackUrl.getVideoOverUrlList());
        }
    }

    @Override
    public void onPlayPaused(long t, String adnetworkid) {
        if (trackUrl.getVideoPauseUrlCount() > 0){
            reportUrls(trackUrl.getVideoPauseUrlList());
        }
    }

    @Override
    public void onPlayResumed(long t, String adnetworkid) {
        if (trackUrl.getVideoContinueUrlCount() > 0){
            reportUrls(trackUrl.getVideoContinueUrlList());
        }
    }

    @Override
    public void onPlayStarted(String adnetworkid) {
        if (trackUrl.getVideoBeginUrlCount() > 0){
            reportUrls(trackUrl.getVideoBeginUrlList());
        }
    }

    @Override
    public void onRenderExposured(String adnetworkid) {
        if (trackUrl.getShowUrlCount() > 0){
            reportUrls(trackUrl.getShowUrlList());
        }
    }

    @Override
    public void onVisibleExposured(String adnetworkid) {
        if (trackUrl.getViewUrlCount() > 0){
            reportUrls(trackUrl.getViewUrlList());
        }
    }


}

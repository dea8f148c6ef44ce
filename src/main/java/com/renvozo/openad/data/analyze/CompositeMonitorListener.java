/*
 * Forwards ad monitor events to two listeners built from one Monitor message. A TrackUrlReporter
 * receives the native track URLs, and a TrackUrlReportListener receives the third-party URLs along
 * with the error-report URL. Both share the request id. Each forwarded event is passed unchanged,
 * first to trackUrlReporter and then to thirdPartyMonitor. onAdPre and onLoad3rdSdk have empty
 * bodies, so neither child hears about those two events through this class.
 */
package com.renvozo.openad.data.analyze;

import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass;

public class CompositeMonitorListener implements OnMonitEventListener {

    /**
     * Handles the URLs from monitor.getNative(); it only schedules background GETs, so its calls
     * return quickly.
     */
    private TrackUrlReporter trackUrlReporter;
    /**
     * Handles the URLs from monitor.getThird(), together with the error-report URL.
     */
    private TrackUrlReportListener thirdPartyMonitor;

    /**
     * monitor must be non-null because both getters are called on it; protobuf getters for unset
     * message fields return a default instance rather than null.
     */
    public CompositeMonitorListener(SdkBidResponseOuterClass.SdkBidResponse.Impression.MaterialMeta.Monitor monitor, String errorReportUrl, String requestId) {
        trackUrlReporter = new TrackUrlReporter(monitor.getNative(), requestId);
        thirdPartyMonitor = new TrackUrlReportListener(monitor.getThird(), errorReportUrl, requestId);
    }

    @Override
    public void onAdPre(String preInfo) {

    }

    @Override
    public void onLoad3rdSdk(int code, String msg, String preInfo) {

    }

    /**
     * The native reporter is called first; if it throws, the third-party listener is not reached
     * for this event.
     */
    @Override
    public void onRenderExposured(String preInfo) {
        trackUrlReporter.onRenderExposured(preInfo);
        thirdPartyMonitor.onRenderExposured(preInfo);
    }

    @Override
    public void onVisibleExposured(String preInfo) {
        trackUrlReporter.onVisibleExposured(preInfo);
        thirdPartyMonitor.onVisibleExposured(preInfo);
    }

    @Override
    public void onClicked(String preInfo) {
        trackUrlReporter.onClicked(preInfo);
        thirdPartyMonitor.onClicked(preInfo);
    }

    /**
     * isSucceed is forwarded as is; TrackUrlReporter turns true into "0" and false into "1" in the
     * deeplink-result macro.
     */
    @Override
    public void onDeeplinkOpened(String preInfo, boolean isSucceed, int code) {
        trackUrlReporter.onDeeplinkOpened(preInfo, isSucceed, code);
        thirdPartyMonitor.onDeeplinkOpened(preInfo, isSucceed, code);
    }

    @Override
    public void onDownloadStarted(String preInfo) {
        trackUrlReporter.onDownloadStarted(preInfo);
        thirdPartyMonitor.onDownloadStarted(preInfo);
    }

    @Override
    public void onDownloadPaused(String preInfo) {
        trackUrlReporter.onDownloadPaused(preInfo);
        thirdPartyMonitor.onDownloadPaused(preInfo);
    }

    @Override
    public void onDownloadResumed(String preInfo) {
        trackUrlReporter.onDownloadResumed(preInfo);
        thirdPartyMonitor.onDownloadResumed(preInfo);
    }

    @Override
    public void onDownloadCompleted(String preInfo) {
        trackUrlReporter.onDownloadCompleted(preInfo);
        thirdPartyMonitor.onDownloadCompleted(preInfo);
    }

    @Override
    public void onDownloadFailed(String preInfo) {
        trackUrlReporter.onDownloadFailed(preInfo);
        thirdPartyMonitor.onDownloadFailed(preInfo);
    }

    @Override
    public void onInstallBegin(String preInfo) {
        trackUrlReporter.onInstallBegin(preInfo);
        thirdPartyMonitor.onInstallBegin(preInfo);
    }

    @Override
    public void onInstallCompleted(String preInfo) {
        trackUrlReporter.onInstallCompleted(preInfo);
        thirdPartyMonitor.onInstallCompleted(preInfo);
    }

    @Override
    public void onPlayStarted(String preInfo) {
        trackUrlReporter.onPlayStarted(preInfo);
        thirdPartyMonitor.onPlayStarted(preInfo);
    }

    /**
     * progress is passed through unchanged; TrackUrlReporter puts it into its encrypted envelope
     * as the playing time.
     */
    @Override
    public void onPlayPaused(long progress, String preInfo) {
        trackUrlReporter.onPlayPaused(progress, preInfo );
        thirdPartyMonitor.onPlayPaused(progress,preInfo);
    }

    @Override
    public void onPlayResumed(long progress, String preInfo) {
        trackUrlReporter.onPlayResumed(progress,preInfo);
        thirdPartyMonitor.onPlayResumed(progress,preInfo);
    }

    @Override
    public void onPlayCompleted(long progress, String preInfo) {
        trackUrlReporter.onPlayCompleted(progress, preInfo);
        thirdPartyMonitor.onPlayCompleted(progress,preInfo);
    }
}

/*
 * Carries the material of one native ad to the view layer and routes view, download and playback
 * calls back to whatever supplied the ad. Instances are filled by MtUnionNativeAdBuilder, whose
 * build copies every staged field, and the class has no setters. After that, only downloadStatus
 * and downloadProgress change, through the update methods. Binding, download and video methods
 * forward to an InteractionBridge, the notify methods forward event reports to an UploadBridge,
 * and each call is skipped silently when its bridge is null. Both bridge classes have empty method
 * bodies, so a supplier provides behaviour by passing subclasses that override them.
 */
package com.renvozo.openad.data.bean;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.openad.ads.ThirdSDKManager;

import java.util.List;

public class MtUnionNativeAd {

    /**
     * 广告物料来源
     */
    @ThirdSDKManager.ThirdSdkName
    private String sourceType;
    /**
     * 广告物料类型
     */
    private int materialType;

    /**
     * 广告交互类型
     */
    private int interactionType;


    /**
     * 广告物料来源的IconUrl
     */
    private String sourceIconUrl;
    /**
     * These text and media fields are copied in by the builder and exposed through getters only;
     * any left unset are null or 0.
     */
    private String title;
    private String description;
    private String actionDescription;
    private String singlePicUrl;
    /**
     * Holds the same List object that was handed to withMultiPicUrls, and getMultiPicUrls returns
     * it directly, so a change made through either reference shows up in the ad.
     */
    private List<String> multiPicUrls;
    private String landingUrl;
    private String deepLinkUrl;
    private String videoUrl;
    private int videoWidth;
    private int videoHeight;

    private int singlePicWidth;
    private int singlePicHeight;

    private int videoDuration;
    private String videoCoverImage;
    private App app;
    /**
     * Both start at the builder's values and are the only fields changed after build, via
     * updateDownloadStatus and updateDownloadProgress; the code puts no range on either.
     */
    private int downloadStatus;
    private int downloadProgress;

    /**
     * Either bridge may be null, and every forwarding method checks first, so a missing bridge
     * turns those calls into no-ops instead of a NullPointerException.
     */
    private InteractionBridge bridge;
    private UploadBridge uploadBridge;

    /**
     * The list is passed through unchecked, so a null or empty list reaches the bridge as is.
     */
    public void bindImageView(List<ImageView> imageViewList) {
        if (bridge != null) {
            bridge.onRegisterImageView(imageViewList);
        }
    }

    /**
     * Passes the video container and listener through; what gets rendered and which listener
     * callbacks fire is decided by the bridge subclass.
     */
    public void bindMediaView(View videoLayout, AdMediaVideoListener mediaVideoListener) {
        if (bridge != null) {
            bridge.onRegisterMediaView(videoLayout, mediaVideoListener);
        }
    }

    /**
     * Registers the root view and the clickable children together with the listener whose
     * onAdClick, onAdShow and onAdStatusChanged methods the bridge may call.
     */
    public void bindInteractionListener(ViewGroup view, List<View> clickViewList,
                                        AdInteractionLister adInteractionLister) {
        if (bridge != null) {
            bridge.onRegisterViewForInteraction(view, clickViewList, adInteractionLister);
        }
    }

    /**
     * Download control, like the video calls below, is a pure pass-through, and this class keeps
     * no download or playback state beyond the two fields set by the update methods.
     */
    public void pauseAppDownload() {
        if (bridge != null) {
            bridge.pauseAppDownload();
        }
    }

    public void resumeAppDownload() {
        if (bridge != null) {
            bridge.resumeAppDownload();
        }
    }


    public void setVideoMute(boolean shouldMute) {
        if (bridge != null) {
            bridge.setVideoMute(shouldMute);
        }
    }

    public void pauseVideo() {
        if (bridge != null) {
            bridge.pauseVideo();
        }
    }

    /**
     * Forwards to bridge.resume, a separate call from resumeAppDownload; with the base bridge it
     * does nothing.
     */
    public void resume() {
        if (bridge != null) {
            bridge.resume();
        }
    }

    public void startVideo() {
        if (bridge != null) {
            bridge.startVideo();
        }
    }

    public void stopVideo() {
        if (bridge != null) {
            bridge.stopVideo();
        }
    }

    /**
     * Only forwards to the bridge; the ad keeps its references to both bridges and to its media
     * fields afterwards.
     */
    public void destroy() {
        if (bridge != null) {
            bridge.destroy();
        }
    }

    public String getActionDescription() {
        return actionDescription;
    }

    public App getApp() {
        return app;
    }

    /**
     * Returns the interaction bridge object itself, so callers can reach a subclass's methods
     * directly; the upload bridge has no getter.
     */
    public InteractionBridge getBridge() {
        return bridge;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public int getMaterialType() {
        return materialType;
    }

    public List<String> getMultiPicUrls() {
        return multiPicUrls;
    }

    public int getSinglePicHeight() {
        return singlePicHeight;
    }

    public String getSinglePicUrl() {
        return singlePicUrl;
    }

    public int getSinglePicWidth() {
        return singlePicWidth;
    }

    public String getSourceIconUrl() {
        return sourceIconUrl;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoCoverImage() {
        return videoCoverImage;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Overwrites the status with no check, so any int is accepted and repeated calls just keep the
     * last value.
     */
    public void updateDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * No clamping is done and the value is kept as given, so 150 stays 150.
     */
    public void updateDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    /**
     * Putting the literal on the left means a null sourceType gives false instead of throwing;
     * only that exact, case-sensitive string returns true.
     */
    public boolean needHandleClick() {
        return "meitu".equals(sourceType);
    }

    /**
     * Uses the same test as needHandleClick, so for any ad both methods always return the same
     * value.
     */
    public boolean needUpload() {
        return "meitu".equals(sourceType);
    }


    /**
     * The notify methods do not consult needUpload; each one forwards whenever uploadBridge is
     * non-null.
     */
    public void notifyDownloadBegin() {
        if (uploadBridge != null) {
            uploadBridge.notifyDownloadBegin();
        }
    }

    public void notifyDownloadSuccess() {
        if (uploadBridge != null) {
            uploadBridge.notifyDownloadSuccess();
        }
    }

    public void notifyInstallBegin() {
        if (uploadBridge != null) {
            uploadBridge.notifyInstallBegin();
        }
    }

    public void notifyInstallSuccess() {
        if (uploadBridge != null) {
            uploadBridge.notifyInstallSuccess();
        }
    }

    public void notifyClicked() {
        if (uploadBridge != null) {
            uploadBridge.notifyClicked();
        }
    }


    /**
     * Passes the shown view through so the bridge can tie the exposure to that view.
     */
    public void notifyExposure(View view) {
        if (uploadBridge != null) {
            uploadBridge.notifyExposure(view);
        }
    }


    /**
     * The flag tells the bridge whether opening the deep link worked; the ad itself never opens
     * the link.
     */
    public void notifyDeepLinkOpened(boolean success) {
        if (uploadBridge != null) {
            uploadBridge.notifyDeepLinkOpened(success);
        }
    }


    /**
     * Lists most fields for logging, but not videoWidth, videoHeight or the two bridges.
     */
    @Override
    public String toString() {
        return "MtUnionNativeAd{" +
                "sourceType='" + sourceType + '\'' +
                ", materialType=" + materialType +
                ", interactionType=" + interactionType +
                ", sourceIconUrl='" + sourceIconUrl + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", actionDescription='" + actionDescription + '\'' +
                ", singlePicUrl='" + singlePicUrl + '\'' +
                ", multiPicUrls=" + multiPicUrls +
                ", landingUrl='" + landingUrl + '\'' +
                ", deepLinkUrl='" + deepLinkUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", videoDuration=" + videoDuration +
                ", videoCoverImage='" + videoCoverImage + '\'' +
                ", downloadStatus=" + downloadStatus +
                ", downloadProgress=" + downloadProgress +
                ", app=" + app +
                ", singlePicWidth=" + singlePicWidth +
                ", singlePicHeight=" + singlePicHeight +
                '}';
    }

    /**
     * Describes a downloadable app; it has no setters, so its fields are fixed by whichever
     * constructor is used.
     */
    public static class App {
        private String appName;
        private long appSize;
        private String permissionsUrl;
        private String privacyAgreement;
        private String downloadUrl;
        private boolean needDownloadSelf;
        private String version;
        private String packageName;


        /**
         * Shortest form: needDownloadSelf stays false, and downloadUrl, version and packageName
         * stay null.
         */
        public App(String appName, long appSize, String permissionsUrl, String privacyAgreement) {
            this.appName = appName;
            this.appSize = appSize;
            this.permissionsUrl = permissionsUrl;
            this.privacyAgreement = privacyAgreement;
        }


        /**
         * Adds the self-download flag and the download URL, while version and packageName stay
         * null.
         */
        public App(String appName, long appSize, String permissionsUrl, String privacyAgreement,
                   boolean needDownloadSelf, String downloadUrl) {
            this.appName = appName;
            this.appSize = appSize;
            this.permissionsUrl = permissionsUrl;
            this.privacyAgreement = privacyAgreement;
            this.needDownloadSelf = needDownloadSelf;
            this.downloadUrl = downloadUrl;
        }

        /**
         * Full form that sets every field.
         */
        public App(String appName, long appSize, String permissionsUrl, String privacyAgreement, boolean needDownloadSelf, String downloadUrl, String version, String packageName) {
            this.appName = appName;
            this.appSize = appSize;
            this.permissionsUrl = permissionsUrl;
            this.privacyAgreement = privacyAgreement;
            this.needDownloadSelf = needDownloadSelf;
            this.downloadUrl = downloadUrl;
            this.version = version;
            this.packageName = packageName;
        }

        public String getAppName() {
            return appName;
        }

        public long getAppSize() {
            return appSize;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getPermissionsUrl() {
            return permissionsUrl;
        }

        public String getPrivacyAgreement() {
            return privacyAgreement;
        }

        public String getVersion() {
            return version;
        }

        public boolean isNeedDownloadSelf() {
            return needDownloadSelf;
        }


        /**
         * Leaves out version and packageName, so two apps that differ only in those print the same
         * text.
         */
        @Override
        public String toString() {
            return "App{" +
                    "appName='" + appName + '\'' +
                    ", appSize=" + appSize +
                    ", permissionsUrl='" + permissionsUrl + '\'' +
                    ", privacyAgreement='" + privacyAgreement + '\'' +
                    ", needDownloadSelf=" + needDownloadSelf +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    '}';
        }
    }

    /**
     * Handed through bindInteractionListener to the bridge; this class never calls it itself.
     */
    public interface AdInteractionLister {
        void onAdClick();

        void onAdShow();

        void onAdStatusChanged();
    }

    /**
     * Handed through bindMediaView to the bridge, which is the only code that can call it,
     * including the width passed to onVideoLoaded.
     */
    public interface AdMediaVideoListener {
        void onVideoClicked();

        void onVideoCompleted();

        void onVideoInit();

        void onVideoLoaded(int vWidth);

        void onVideoLoading();

        void onVideoPause();

        void onVideoReady();

        void onVideoResume();

        void onVideoStart();

        void onVideoStop();
    }

    /**
     * Every method here has an empty body, so a plain InteractionBridge accepts all calls and does
     * nothing; a subclass overrides the ones its ad supplier handles.
     */
    public static class InteractionBridge {
        public void onRegisterViewForInteraction(ViewGroup clickView,
                                                 List<View> clickableViews,
                                                 AdInteractionLister listener) {

        }

        public void onRegisterImageView(List<ImageView> imageViewList) {

        }

        public void onRegisterMediaView(View mediaView, AdMediaVideoListener listener) {

        }

        public void resumeAppDownload() {

        }

        public void pauseAppDownload() {

        }

        public void setVideoMute(boolean mute) {

        }

        public void pauseVideo() {

        }

        public void resume() {

        }

        public void startVideo() {

        }

        public void stopVideo() {

        }

        public void destroy() {

        }
    }

    /**
     * Same pattern as InteractionBridge, but for event reporting: empty default bodies that a
     * subclass can override one at a time.
     */
    public static class UploadBridge {
        public void notifyDownloadBegin() {

        }

        public void notifyDownloadSuccess() {

        }

        public void notifyInstallBegin() {

        }

        public void notifyInstallSuccess() {

        }

        public void notifyClicked() {

        }

        public void notifyExposure(View adView) {

        }

        public void notifyDeepLinkOpened(boolean success) {

        }

    }

    /**
     * Each chained with-method stores one field and returns the same builder, so values may be set
     * in any order and the last call for a field wins.
     */
    public static final class MtUnionNativeAdBuilder {
        private String sourceType;
        private int materialType;
        private int interactionType;
        private String sourceIconUrl;
        private String title;
        private String description;
        private String actionDescription;
        private String singlePicUrl;
        private List<String> multiPicUrls;
        private String landingUrl;
        private String deepLinkUrl;
        private String videoUrl;
        private int videoWidth;
        private int videoHeight;
        private int singlePicWidth;
        private int singlePicHeight;
        private int videoDuration;
        private String videoCoverImage;
        private App app;
        private int downloadStatus;
        private int downloadProgress;
        private InteractionBridge bridge;
        private UploadBridge uploadBridge;

        /**
         * Private, so code outside this class has to start from aMtUnionNativeAd.
         */
        private MtUnionNativeAdBuilder() {
        }

        public static MtUnionNativeAdBuilder aMtUnionNativeAd() {
            return new MtUnionNativeAdBuilder();
        }

        public MtUnionNativeAdBuilder withSourceType(String sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public MtUnionNativeAdBuilder withMaterialType(int materialType) {
            this.materialType = materialType;
            return this;
        }

        public MtUnionNativeAdBuilder withInteractionType(int interactionType) {
            this.interactionType = interactionType;
            return this;
        }

        public MtUnionNativeAdBuilder withSourceIconUrl(String sourceIconUrl) {
            this.sourceIconUrl = sourceIconUrl;
            return this;
        }

        public MtUnionNativeAdBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public MtUnionNativeAdBuilder withDescription(String description) {
            this.description = description;
            return this;
        }

        public MtUnionNativeAdBuilder withActionDescription(String actionDescription) {
            this.actionDescription = actionDescription;
            return this;
        }

        public MtUnionNativeAdBuilder withSinglePicUrl(String singlePicUrl) {
            this.singlePicUrl = singlePicUrl;
            return this;
        }

        public MtUnionNativeAdBuilder withMultiPicUrls(List<String> multiPicUrls) {
            this.multiPicUrls = multiPicUrls;
            return this;
        }

        public MtUnionNativeAdBuilder withLandingUrl(String landingUrl) {
            this.landingUrl = landingUrl;
            return this;
        }

        public MtUnionNativeAdBuilder withDeepLinkUrl(String deepLinkUrl) {
            this.deepLinkUrl = deepLinkUrl;
            return this;
        }

        public MtUnionNativeAdBuilder withVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

        public MtUnionNativeAdBuilder withVideoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
            return this;
        }

        public MtUnionNativeAdBuilder withVideoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
            return this;
        }

        public MtUnionNativeAdBuilder withSinglePicWidth(int singlePicWidth) {
            this.singlePicWidth = singlePicWidth;
            return this;
        }

        public MtUnionNativeAdBuilder withSinglePicHeight(int singlePicHeight) {
            this.singlePicHeight = singlePicHeight;
            return this;
        }

        public MtUnionNativeAdBuilder withVideoDuration(int videoDuration) {
            this.videoDuration = videoDuration;
            return this;
        }

        public MtUnionNativeAdBuilder withVideoCoverImage(String videoCoverImage) {
            this.videoCoverImage = videoCoverImage;
            return this;
        }

        public MtUnionNativeAdBuilder withApp(App app) {
            this.app = app;
            return this;
        }

        public MtUnionNativeAdBuilder withDownloadStatus(int downloadStatus) {
            this.downloadStatus = downloadStatus;
            return this;
        }

        public MtUnionNativeAdBuilder withDownloadProgress(int downloadProgress) {
            this.downloadProgress = downloadProgress;
            return this;
        }

        /**
         * Passing null, or never calling this, leaves every interaction, download and video method
         * of the built ad as a no-op.
         */
        public MtUnionNativeAdBuilder withBridge(InteractionBridge bridge) {
            this.bridge = bridge;
            return this;
        }

        public MtUnionNativeAdBuilder withUploadBridge(UploadBridge uploadBridge) {
            this.uploadBridge = uploadBridge;
            return this;
        }

        /**
         * Creates a new ad and copies every builder field into it by reference, so the ad shares
         * the same App, list and bridge objects; the builder keeps its values and can build again.
         */
        public MtUnionNativeAd build() {
            MtUnionNativeAd mtUnionNativeAd = new MtUnionNativeAd();
            mtUnionNativeAd.singlePicUrl = this.singlePicUrl;
            mtUnionNativeAd.videoCoverImage = this.videoCoverImage;
            mtUnionNativeAd.downloadProgress = this.downloadProgress;
            mtUnionNativeAd.downloadStatus = this.downloadStatus;
            mtUnionNativeAd.title = this.title;
            mtUnionNativeAd.description = this.description;
            mtUnionNativeAd.actionDescription = this.actionDescription;
            mtUnionNativeAd.landingUrl = this.landingUrl;
            mtUnionNativeAd.deepLinkUrl = this.deepLinkUrl;
            mtUnionNativeAd.app = this.app;
            mtUnionNativeAd.videoDuration = this.videoDuration;
            mtUnionNativeAd.sourceIconUrl = this.sourceIconUrl;
            mtUnionNativeAd.materialType = this.materialType;
            mtUnionNativeAd.sourceType = this.sourceType;
            mtUnionNativeAd.videoUrl = this.videoUrl;
            mtUnionNativeAd.interactionType = this.interactionType;
            mtUnionNativeAd.bridge = this.bridge;
            mtUnionNativeAd.multiPicUrls = this.multiPicUrls;
            mtUnionNativeAd.singlePicHeight = this.singlePicHeight;
            mtUnionNativeAd.singlePicWidth = this.singlePicWidth;
            mtUnionNativeAd.uploadBridge = this.uploadBridge;
            mtUnionNativeAd.videoWidth = this.videoWidth;
            mtUnionNativeAd.videoHeight = this.videoHeight;
            return mtUnionNativeAd;
        }
    }
}

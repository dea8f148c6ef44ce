/*
 * Requests a single native ad from the Kuaishou SDK for the configured position. It converts the
 * first result into an MtUnionNativeAd, wraps that in an InfoflowAdDataImpl and passes it to the
 * IAdn through on3rdSdkSucc; otherwise it reports a failure through on3rdSdkFail. The nested
 * listeners share the loaded KsNativeAd, the wrapper and three flags. preReady is set by the
 * wrapper's onAdPre, and both the winning-bid report and the exposure event wait for it, each
 * being sent at most once. View registration comes later through the bridge and needs
 * onNativeAdLoad to have finished, because it relies on infoflowAd being set.
 */
package com.renvozo.openad.kuaishou.nativead;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAppDownloadListener;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.renvozo.openad.ads.infoflow.InfoflowAdDataImpl;
import com.renvozo.openad.ads.inner.listener.InfoFlowAdDataNotifyListener;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.data.bean.MtUnionNativeAd;
import com.renvozo.openad.kuaishou.template.KsAdLoader;

import ksutil.KsAdHelper;

import java.util.ArrayList;
import java.util.List;

public class KsNativeAdLoader extends KsAdLoader {
    /**
     * Taken from the network's report bean when the loader is built; it stays null when no network
     * is given, and then click and exposure events are not sent.
     */
    private OnMonitEventListener monitorListener;
    private InfoflowAdDataImpl infoflowAd;
    /**
     * Becomes true once the winning bid has been sent, so later onAdPre calls send nothing.
     */
    private boolean reported;
    /**
     * Becomes true after the first exposure event, so repeated onAdShow callbacks report only
     * once.
     */
    private boolean exposed;
    /**
     * Set by InfoFlowListener.onAdPre; the bid report and the exposure event both wait for it.
     */
    private boolean preReady;
    /**
     * The first ad of the latest successful load; bid reports, the eCPM level and view
     * registration all read this field.
     */
    private KsNativeAd ksNativeAd;

    public KsNativeAdLoader(AdRequestParams requestParams, IAdn adNetwork) {
        super(requestParams, adNetwork);
        initReportBean();
    }

    private void initReportBean() {
        // Read only once, here; setting adNetwork to null later in onError does not clear the
        // monitor listener.
        monitorListener = adNetwork != null ? adNetwork.getReportBean() : null;
    }

    /**
     * The winning bid is sent only when preReady is set. A call before that leaves reported
     * false, so a later call can still send it.
     */
    private void reportAdPre(int ad_preference) {
        if (preReady && !reported) {
            reported = true;
            KsAdHelper.reportBidResult(ksNativeAd, ad_preference, true);
        }
    }
    
    /**
     * Has no once-only guard, so every click from the SDK produces its own event.
     */
    private void notifyClicked(){
        if (monitorListener != null) {
            monitorListener.onClicked("kuaishou");
        }
    }
    
    private void notifyExposure(){
        // A show that arrives before onAdPre neither reports nor sets exposed, so the first show
        // after onAdPre is the one that gets reported.
        if (monitorListener != null && preReady && !exposed) {
            monitorListener.onRenderExposured("kuaishou");
            exposed = true;
        }
    }

    /**
     * 加载native_ad
     */
    public void loadNativeAd2() {
        // Long.parseLong throws NumberFormatException for a null or non-numeric position id,
        // before the SDK is called, so no failure callback reaches adNetwork in that case.
        KsScene scene = new KsScene.Builder(Long.parseLong(requestParams.getAdPosId()))
            .adNum(1) // 请求广告数量
            .build();
        // Results arrive later through NativeLoadListener, which builds and reports the ad.
        KsAdSDK.getLoadManager().loadNativeAd(scene, new NativeLoadListener());
    }

    private class NativeLoadListener implements KsLoadManager.NativeAdListener {
        @Override
        public void onError(int code, String msg) {
            LogUtils.d("[AdNetwork][Ks] KsInfoFlowAdInteractive.onError(), code=" + code + ",message=" + msg);
            // The SDK code and message are wrapped in a -2106 exception; adNetwork is then
            // cleared, so any later success or failure call from this loader is skipped by the
            // null checks.
            if (adNetwork != null) {
                adNetwork.on3rdSdkFail(new MeituAdException(-2106, "code=" + code + ",message=" + msg));
            }
            adNetwork = null;
        }

        @Override
        public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
            LogUtils.d("[AdNetwork][Ks] KsInfoFlowAdInteractive.onNativeAdLoad()="
                + (list != null ? list.size() : "list null"));
            // Only the first ad is used and extra ones are ignored; a null or empty list fails
            // with -2106 "ad list is empty".
            if (list != null && list.size() > 0) {
                KsNativeAd ksNativeAd = list.get(0);
                // Stored in the outer field as well, because the local variable shadows it and the
                // bridge and bid reports read the field.
                KsNativeAdLoader.this.ksNativeAd = ksNativeAd;
                MtUnionNativeAd.MtUnionNativeAdBuilder builder = MtUnionNativeAd.MtUnionNativeAdBuilder.aMtUnionNativeAd();
                builder.withSourceType("kuaishou");

                int materialType = ksNativeAd.getMaterialType();
                // SDK material types 1, 2 and 3 are copied as the same union values; any other
                // value leaves the material type and all media fields unset.
                switch (materialType) {
                    case 1:// 1-视频广告-视频素材广告
                        builder.withMaterialType(1);
                        builder.withVideoUrl(ksNativeAd.getVideoUrl());
                        builder.withVideoDuration(ksNativeAd.getVideoDuration());
                        List<KsImage> images = ksNativeAd.getImageList();
                        // The video cover, width and height come from the first image only, and
                        // only if it is valid; otherwise they stay unset.
                        if (null != images && !images.isEmpty()) {
                            KsImage image = images.get(0);
                            if (null != image && image.isValid()) {
                                builder.withVideoCoverImage(image.getImageUrl());
                                builder.withVideoWidth(image.getWidth());
                                builder.withVideoHeight(image.getHeight());
                            }
                        }
                        break;
                    case 2:// 2-图片广告-图片素材广告
                        builder.withMaterialType(2);
                        images = ksNativeAd.getImageList();
                        if (null != images && !images.isEmpty()) {
                            KsImage image = images.get(0);
                            if (null != image && image.isValid()) {
                                builder.withSinglePicUrl(image.getImageUrl());
                                builder.withSinglePicWidth(image.getWidth());
                                builder.withSinglePicHeight(image.getHeight());
                            }
                        }
                        break;
                    case 3:// 3-大图广告-图集素材广告
                        builder.withMaterialType(3);
                        images = ksNativeAd.getImageList();
                        if (null != images && !images.isEmpty()) {
                            List<String> imageUrls = new ArrayList<>();
                            // Null or invalid images are skipped by index. For example, three
                            // images with the second one invalid give a list of two URLs; if none
                            // is valid, an empty list is set.
                            for (int idx = 0; idx < images.size(); idx++) {
                                KsImage image = ksNativeAd.getImageList().get(idx);
                                if (null != image && image.isValid()) {
                                    imageUrls.add(image.getImageUrl());
                                }
                            }
                            builder.withMultiPicUrls(imageUrls);
                        }
                        break;
                    default:
                        break;
                }

                int interactionType = ksNativeAd.getInteractionType();
                // The SDK's 1 becomes union type 2 and its 2 becomes union type 1; any other value
                // becomes 0.
                switch (interactionType) {
                    case 1:// 应用下载广告
                        builder.withInteractionType(2);
                        break;
                    case 2:// 打开网页或者网页广告
                        builder.withInteractionType(1);
                        break;
                    default:
                        builder.withInteractionType(0);
                        break;
                }
                // Called when the caller registers its views. It does nothing unless a load has
                // succeeded, so that ksNativeAd and infoflowAd are set, and the wrapper still
                // holds its MtUnionNativeAd.
                builder.withBridge(new MtUnionNativeAd.InteractionBridge() {
                    @Override
                    public void onRegisterViewForInteraction(ViewGroup viewGroup, List<View> allView, final MtUnionNativeAd.AdInteractionLister interactionLister) {
                        if(KsNativeAdLoader.this.ksNativeAd != null && infoflowAd != null) {
                            MtUnionNativeAd mtUnionNativeAd = infoflowAd.getMtUnionNativeAd();
                            if(mtUnionNativeAd != null){
                                KsNativeAdLoader.this.ksNativeAd.registerViewForInteraction(viewGroup, allView, new KsNativeAd.AdInteractionListener(){
                                    @Override
                                    public void onAdClicked(View view, KsNativeAd ad) {
                                        if (interactionLister != null) {
                                            interactionLister.onAdClick();
                                        }
                                        notifyClicked();
                                    }

                                    @Override
                                    public void onAdShow(KsNativeAd ad) {
                                        if (interactionLister != null) {
                                            interactionLister.onAdShow();
                                        }
                                        notifyExposure();
                                    }

                                    @Override
                                    public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                                        return false;
                                    }

                                    @Override
                                    public void onDownloadTipsDialogShow() {

                                    }

                                    @Override
                                    public void onDownloadTipsDialogDismiss() {

                                    }
                                });

                                // Maps SDK download states to union status codes: idle and failed
                                // become 0, started and progress become 1, finished becomes 2 and
                                // installed becomes 3. Each change then calls onAdStatusChanged so
                                // the caller can read the new status.
                                KsNativeAdLoader.this.ksNativeAd.setDownloadListener(new KsAppDownloadListener() {
                                    @Override
                                    public void onIdle() {
                                        if (mtUnionNativeAd != null) {
                                            mtUnionNativeAd.updateDownloadStatus(0);
                                        }
                                        if (interactionLister != null) {
                                            interactionLister.onAdStatusChanged();
                                        }
                                    }

                                    @Override
                                    public void onDownloadStarted() {
                                        if (mtUnionNativeAd != null) {
                                            mtUnionNativeAd.updateDownloadStatus(1);
                                        }
                                        if (interactionLister != null) {
                                            interactionLister.onAdStatusChanged();
                                        }
                                    }

                                    @Override
                                    public void onProgressUpdate(int totalBytes) {
                                        // Sets status 1 again and passes the SDK's int value
                                        // unchanged to updateDownloadProgress.
                                        if (mtUnionNativeAd != null) {
                                            mtUnionNativeAd.updateDownloadStatus(1);
                                            mtUnionNativeAd.updateDownloadProgress(totalBytes);
                                        }
                                        if (interactionLister != null) {
                                            interactionLister.onAdStatusChanged();
                                        }
                                    }

                                    @Override
                                    public void onDownloadFinished() {
                                        if (mtUnionNativeAd != null) {
                                            mtUnionNativeAd.updateDownloadStatus(2);
                                        }
                                        if (interactionLister != null) {
                                            interactionLister.onAdStatusChanged();
                                        }
                                    }

                                    @Override
                                    public void onDownloadFailed() {
                                        if (mtUnionNativeAd != null) {
                                            mtUnionNativeAd.updateDownloadStatus(0);
                                        }
                                        if (interactionLister != null) {
                                            interactionLister.onAdStatusChanged();
                                        }
                                    }

                                    @Override
                                    public void onInstalled() {
                                        if (mtUnionNativeAd != null) {
                                            mtUnionNativeAd.updateDownloadStatus(3);
                                        }
                                        if (interactionLister != null) {
                                            interactionLister.onAdStatusChanged();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
                builder.withTitle(ksNativeAd.getAdDescription());
                builder.withDescription(ksNativeAd.getAdDescription());
                builder.withActionDescription(ksNativeAd.getActionDescription());

                // Uses the source logo at index 0.
                String sourceUrl = ksNativeAd.getAdSourceLogoUrl(0);
                builder.withSourceIconUrl(sourceUrl);
                // App details are attached only for SDK interaction type 1, which was mapped to
                // union type 2 above; the false flag and empty string are fixed arguments to the
                // App constructor.
                if (ksNativeAd.getInteractionType() == 1) {

                    MtUnionNativeAd.App app = new MtUnionNativeAd.App(ksNativeAd.getAppName(),
                        ksNativeAd.getAppPackageSize(),
                        ksNativeAd.getPermissionInfoUrl(),
                        ksNativeAd.getAppPrivacyUrl(),
                        false,
                        "",
                        ksNativeAd.getAppVersion(),
                        ksNativeAd.getAppPackageName()
                    );
                    builder.withApp(app);
                }

                MtUnionNativeAd ad = builder.build();
                
                // Created only after build(), so the bridge finds infoflowAd non-null only once
                // this load has finished.
                infoflowAd = new InfoflowAdDataImpl(ad);
                // The eCPM level is computed by KsAdHelper from the stored ad.
                infoflowAd.setECPMLevel(KsAdHelper.getEcpmLevel(KsNativeAdLoader.this.ksNativeAd));
                // InfoFlowListener receives this wrapper's bidding and lifecycle notifications.
                infoflowAd.setAdDataNotifyListener(new InfoFlowListener());
                
                // Unlike onError, a success does not clear adNetwork.
                if (adNetwork != null) {
                    LogUtils.d("[AdNetwork][Ks] KsInfoFlowAdInteractive.onNativeLoaded()=" + ad);
                    adNetwork.on3rdSdkSucc(infoflowAd);
                }
            } else {
                if (adNetwork != null) {
                    adNetwork.on3rdSdkFail(new MeituAdException(-2106, "ad list is empty"));
                }
            }
        }
    }
    
    private class InfoFlowListener implements InfoFlowAdDataNotifyListener {
        @Override
        public void onAdPre(int ad_preference) {
            // Must be set before reportAdPre, because reportAdPre checks it; reversing the two
            // lines would drop the winning-bid report.
            preReady = true;
            reportAdPre(ad_preference);
        }

        
        @Override
        public void onBiddingFailed() {
            // Reports a loss with preference 0 each time it is called; the reported flag is
            // neither checked nor set here.
            KsAdHelper.reportBidResult(ksNativeAd,0,false);
        }
        
        @Override
        public void onDestroy() {
            LogUtils.d("[AdNetwork][Ks] KsInfoFlowAdInteractive.onDestroy()");
        }
        @Override
        public void render(View view) {
        }
    }
}

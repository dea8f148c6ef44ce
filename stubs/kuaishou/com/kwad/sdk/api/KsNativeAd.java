/*
 * Stand-in for Kuaishou ad SDK (com.kwad.sdk.api, not served; an ad service): only the members
 * the app's adapters call. Loads answer through the given listener with a plain view; nothing is
 * earned or reported anywhere.
 */
package com.kwad.sdk.api;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.util.Collections;
import java.util.List;

/** A plain image ad with no material: registering its views shows it; its click views click. */
public class KsNativeAd {
    public int getMaterialType() { return 2; }
    public String getVideoUrl() { return ""; }
    public int getVideoDuration() { return 0; }
    public List<KsImage> getImageList() { return Collections.emptyList(); }
    public int getInteractionType() { return 2; }
    public String getAdDescription() { return ""; }
    public String getActionDescription() { return ""; }
    public String getAdSourceLogoUrl(int type) { return ""; }
    public String getAppName() { return ""; }
    public long getAppPackageSize() { return 0; }
    public String getPermissionInfoUrl() { return ""; }
    public String getAppPrivacyUrl() { return ""; }
    public String getAppVersion() { return ""; }
    public String getAppPackageName() { return ""; }
    public void setDownloadListener(KsAppDownloadListener listener) { }

    public int getECPM() { return 0; }
    public void setBidEcpm(int price) { }
    public void reportAdExposureFailed(int status, AdExposureFailedReason reason) { }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener) {
        if (listener == null) {
            return;
        }
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(x -> listener.onAdClicked(x, this));
            }
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> listener.onAdShow(this));
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);
        void onAdShow(KsNativeAd ad);
        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);
        void onDownloadTipsDialogShow();
        void onDownloadTipsDialogDismiss();
    }
}

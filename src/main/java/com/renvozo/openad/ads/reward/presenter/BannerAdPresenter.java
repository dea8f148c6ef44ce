/*
 * Handles clicks on the reward-video banner according to the bound model's action type, and builds
 * download parameters from app material. onClick opens a deep link through DeepLinkUtils, shows
 * the view's download widget, or tries to launch the model's deep-link URL with a view intent.
 * That last path goes to handleFallback when no app resolves the URL or launching throws. After
 * any branch it notifies the interaction listener held by RewardVideoDataHolder and the model's ad
 * listener. bindModel must run before onClick, which reads the model without a null check.
 */
package com.renvozo.openad.ads.reward.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.renvozo.openad.ads.reward.RewardVideoDataHolder;
import com.renvozo.openad.ads.reward.model.RewardAdModel;
import com.renvozo.openad.common.basemvp.presenter.BasePresenter;
import com.renvozo.openad.common.download.bean.ParamBean;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.bean.material.MTApp;

import contract.BannerContract;
import deeplink.DeepLinkUtils;

import java.net.URLDecoder;

public class BannerAdPresenter extends BasePresenter<BannerContract.BannerViewContract> implements BannerContract.BannerPresenterContract {
    private static final boolean DEBUG = LogUtils.isEnabled;
    private RewardAdModel model;

    private static final String TAG = "RewardVideoBannerView";

    private ParamBean paramBean;


    /**
     * Reached only from the intent path of action types 3 and 4: type 3 falls back to
     * DeepLinkUtils with the landing URL, and type 4 to the download widget.
     */
    private void handleFallback() {
        if (model.getActionType() == 3) {
            openDeepLink();
        } else if (model.getActionType() == 4) {
            openLandingPage();
        }
    }

    private void openDeepLink() {
        try {
            Context context = getContext2();
            // A theme wrapper that is not itself an Activity is unwrapped to its base context so
            // the cast below can succeed; a failed cast or open is caught and only printed.
            if (context instanceof ContextThemeWrapper && !(context instanceof Activity)) {
                context = ((ContextThemeWrapper) context).getBaseContext();
            }
            DeepLinkUtils.open((Activity) context, model.getLandingUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openLandingPage() {
        try {
            // The widget is shown only while the view and its context exist.
            if (viewProxy != null && viewProxy.getContext() != null) {
                viewProxy.showDownloadWidget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String refreshBanner() {
        if (viewProxy != null) {
            viewProxy.refreshView();
        }
        return "";
    }

    @Override
    public void onClick() {
        // With the view detached the click does nothing at all, listener notifications included.
        if (!isViewAttached()) return;
        switch (model.getActionType()) {
            case 1:
                openDeepLink();
                break;
            case 2:
                openLandingPage();
                break;
            case 3:
            case 4:
                try {
                    String deeplinkUrl = model.getDeepLinkUrl();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkUrl));
                    // NEW_TASK lets the intent start from a context that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // resolveActivity returns null when no installed app handles the URI. A null
                    // or malformed URL instead throws into the catch below, so both outcomes reach
                    // handleFallback.
                    if (intent.resolveActivity(getContext2().getPackageManager()) != null) {
                        LogUtils.d(" can resolve. deeplink open.");
                        getContext2().startActivity(intent);
                        if (model.getAdListener() != null) {
                            // onDeeplinkOpened is reported only when the activity was actually
                            // started.
                            model.getAdListener().onDeeplinkOpened("", true, 0);
                        }
                    } else {
                        LogUtils.d(" can not  resolve. will choose  dp.");
                        handleFallback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d(" can not  resolve. deeplink  exception occored.");
                    handleFallback();
                }
                break;
        }


        // These notifications run for every action type, including unknown ones that did nothing
        // in the switch.
        if (RewardVideoDataHolder.getInstance().getInteractionListener() != null) {
            RewardVideoDataHolder.getInstance().getInteractionListener().onRewardVideoClicked();
        }

        if (this.model != null && this.model.getAdListener() != null) {
            this.model.getAdListener().onClicked("");
        }

    }


    @Override
    public void onVisibilityChanged(boolean visible) {
        // The view is refreshed whether it became visible or hidden.
        if (viewProxy != null) {
            viewProxy.refreshView();
        }
    }

    @Override
    public void onUnbind() {

    }

    @Override
    public void bindModel(RewardAdModel model) {

        if (DEBUG) {
            LogUtils.i(TAG, "initData:mAdRewardModel[" + model + "]");
        }

        this.model = model;

    }

    @Override
    public ParamBean buildParam(MTApp mtApp) {
        if (mtApp == null) {
            return null;
        }
        ParamBean paramBean = null;
        try {
            String appName = mtApp.getAppName();
            String appPackage = mtApp.getAppPackage();
            String versionStr = String.valueOf(mtApp.getAppVersion());
            String apkUrl = mtApp.getDownloadUrl();
            // A null or empty download URL becomes the empty string before decoding.
            if (TextUtils.isEmpty(apkUrl)) {
                apkUrl = "";
            }

            // The one-argument decode uses the platform default charset, turning percent escapes
            // and plus signs back into characters.
            apkUrl = URLDecoder.decode(apkUrl);
            // A non-numeric version throws. Debug builds raise an Error; other builds return null.
            int versionCode = Integer.valueOf(TextUtils.isEmpty(versionStr) ? "0" : versionStr).intValue();
            paramBean = new ParamBean(appName,
                    appPackage, apkUrl, versionCode, null);
            // The field keeps the last bean built without error; a failed build leaves the
            // previous one in place.
            this.paramBean = paramBean;
        } catch (Exception exception) {
            exception.printStackTrace();
            if (DEBUG) {
                throw new Error("LinkInstruction  param  invalide, please check it again.");
            }
        }

        return paramBean;
    }
}

/*
 * Shows a centered dialog that cannot be cancelled and hosts a reward video banner when the reward
 * video closes. The constructor sets up the window before inflating the layout, then wires the
 * banner's finish and download-state callbacks before binding the ad. The dialog owns the
 * download-clicked flag and shares it with the banner through a listener. When the banner
 * finishes, the dialog dismisses itself and finishes its host activity.
 */
package com.renvozo.openad.ads.reward.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.renvozo.openad.ads.reward.model.RewardAdModel;
import com.renvozo.openad.common.util.ContextUtils;
import com.renvozo.openad.data.R;

import contract.DownloadStateListener;

/**
 * 激励视频关闭时展示的弹窗
 */
public class RewardVideoCloseDialog extends Dialog {
    /**
     * 视频广告banner封装层
     */
    private RewardVideoBannerView bannerView;
    private RewardAdModel adModel;
    private Context context;

    /**
     * 是否已触发下载
     */
    private boolean downloadClicked = false;

    public RewardVideoCloseDialog(@NonNull Context context, RewardAdModel adModel, boolean downloadClicked) {
        super(context);
        // Window features must be requested before content is set, so this runs ahead of
        // setContentView; Android throws if requestFeature comes after content has been added.
        initWindow();
        setContentView(R.layout.mtb_dialog_reward_video_close);
        // Stored before setListeners so the banner's first read of the download state sees the
        // value passed in.
        this.downloadClicked = downloadClicked;
        initView(context);
        setListeners();
        bindAd(adModel);
    }

    private void initWindow() {
        Window window = getWindow();
        if (null == window) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A color of 0 is fully transparent, so only the layout's own drawing shows around the
        // content.
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    private void initView(Context context) {
        this.context = context;
        bannerView = (RewardVideoBannerView) findViewById(R.id.layout_reward_video_banner);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void bindAd(RewardAdModel adModel) {
        bannerView.updateView(adModel);
    }

    private void setListeners() {
        bannerView.setRewardVideoFinish(new RewardVideoBannerView.OnRewardVideoFinishListener() {
            @Override
            public void onFinish() {
                RewardVideoCloseDialog.this.dismiss();
                if (ContextUtils.findActivity(getContext()) != null) {
                    ContextUtils.findActivity(getContext()).finish();
                }
            }
        });

        bannerView.setDownloadClickedListener(new DownloadStateListener() {
            @Override
            public boolean isDownloadClicked() {
                return RewardVideoCloseDialog.this.downloadClicked;
            }

            @Override
            public void setDownloadClicked(boolean download) {
                RewardVideoCloseDialog.this.downloadClicked = download;
            }
        });

    }

    @Override
    public void dismiss() {
        // The dialog is dismissed only while the context kept by initView is a valid activity and
        // the dialog is showing; otherwise the call is dropped, and this check also applies to the
        // onFinish path.
        if (ContextUtils.isActivityValid(context) && isShowing()) {
            super.dismiss();
        }
    }

}

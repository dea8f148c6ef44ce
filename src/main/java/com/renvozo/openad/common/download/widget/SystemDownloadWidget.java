/*
 * A TextView that serves as a download button for an ad's app. setup stores the ParamBean and sets
 * the label from install and download state. handleClick either starts a download through the
 * shared AdDownloadManager singleton at once, or first shows a confirm dialog when the device is
 * online but not on Wi-Fi. enqueueDownload registers a callback with the manager keyed by URL, and
 * onDetachedFromWindow removes the listener for the bean's URL. setup must run before clicks do
 * anything, since handleClick returns while paramBean is null.
 */
package com.renvozo.openad.common.download.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.renvozo.openad.common.download.AdDownloadManager;
import com.renvozo.openad.common.download.bean.ParamBean;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.NetUtils;
import com.renvozo.openad.common.util.toastcompat.ToastCompat;
import com.renvozo.openad.common.widget.ConfirmDialog;
import com.renvozo.openad.data.R;
import com.renvozo.openad.data.SdkContext;

import downloadcallback.DownloadCallback;

/**
 * Description: a download widget
 *
 */
public class SystemDownloadWidget extends TextView {

    private static final String LOG_TAG = "SystemDownloadWidget";
    private static final boolean debugEnabled = LogUtils.isEnabled;
    /**
     * Set only by setup. Its alreadyInstalled flag holds the install state seen at the last check,
     * which showInstallStatusToast compares against a fresh check.
     */
    private ParamBean paramBean;
    /**
     * Stored by enqueueDownload. It is told true when the Wi-Fi tips dialog opens and false once
     * either dialog button is pressed.
     */
    private DownloadCallback callback;
    /**
     * Kept from the constructor for string lookups, network checks and building the dialog.
     */
    private Context context;

    public SystemDownloadWidget(Context context) {
        this(context, null);
    }

    public SystemDownloadWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SystemDownloadWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SystemDownloadWidget(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * setup download params
     */
    public void setup(ParamBean paramBean) {
        this.paramBean = paramBean;
        // refresh text
        updateText(ParamBean.isPackageInstalled(paramBean));
    }

    /**
     * refresh param
     */
    private void refreshParam(boolean showInstallStatusToast) {
        if (paramBean == null) {
            return;
        }
        paramBean.getReport();
    }

    /**
     * button call back
     */
    private void notifyCallback(boolean clicked) {
        if (callback != null) {
            callback.onDialogVisibilityChanged(clicked);
        }
    }

    /**
     * update text while state change
     */
    private void updateText(boolean isInstalled) {
        // The priority is installed, then downloading, then downloaded. For example, a bean that
        // is not installed and not downloading but already downloaded gets the download-success
        // label. If no case matches, the method returns and the current text is left as it is.
        final int textResId;
        if (isInstalled) {
            paramBean.setAlreadyInstalled(isInstalled);
            textResId = R.string.openad_reward_ad_open;
        } else if (AdDownloadManager.getInstance().isDownloading(paramBean)) {
            textResId = R.string.openad_reward_downloading;
        } else if (AdDownloadManager.getInstance().isDownloaded(paramBean)) {
            textResId = R.string.openad_reward_download_succ;
        } else {
            return;
        }
        this.setText(textResId);
    }

    private void showInstallStatusToast() {
        // Example: if the flag was true and the live check is now false, the app was removed since
        // the last look. The toast then says to install when the file is already downloaded, or to
        // download again otherwise.
        boolean isInstalled = paramBean.isAlreadyInstalled();
        boolean newIsInstalled = ParamBean.isPackageInstalled(paramBean);
        LogUtils.d(LOG_TAG, "isInstalled:" + isInstalled + ",newIsInstalled:" + newIsInstalled);
        int resId;
        Context toastContext;
        if (isInstalled && !newIsInstalled) {
            if (AdDownloadManager.getInstance().isDownloaded(paramBean)) {
                resId = R.string.openad_reward_download_2install;
            } else {
                resId = R.string.openad_reward_download_again;
            }
            // Toasts use the SDK-wide context rather than the view's context.
            toastContext = SdkContext.getInstance().getContext();
            ToastCompat.makeText(toastContext, resId, Toast.LENGTH_SHORT).show();
        } else if (AdDownloadManager.getInstance().isDownloading(paramBean)) {
            LogUtils.d(LOG_TAG, "called  downloading toast:");
            resId = R.string.openad_reward_downloading;
            toastContext = SdkContext.getInstance().getContext();
            ToastCompat.makeText(toastContext, resId, Toast.LENGTH_SHORT).show();
        }
        // Stores the live result so the next click compares against it.
        paramBean.setAlreadyInstalled(newIsInstalled);
    }

    /**
     * start download
     */
    private void startDownload() {
        // Refreshing right after the download call lets the label switch to downloading as soon as
        // the manager reports it.
        AdDownloadManager.getInstance().download(paramBean);
        // update text right now
        updateText(paramBean.isAlreadyInstalled());
    }

    /**
     * apply default style, you can override this to
     * apply your custom style
     */
    public void applyStyle() {
        this.setBackgroundResource(R.drawable.openad_bg_corner14_gradient);
        this.setTextColor(0xffffffff);
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    }

    /**
     * enqueue download
     *
     * @param url
     */
    public void enqueueDownload(String url, DownloadCallback downloadCallback) {
        // A null or empty URL leaves both the callback and the listeners unchanged.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        this.callback = downloadCallback;
        // The listener is keyed by this URL, but onDetachedFromWindow removes it by paramBean's
        // URL, so the two must be the same string.
        AdDownloadManager.getInstance().addListener(url,downloadCallback);
    }

    /**
     * 点击事件回调
     */
    public void handleClick() {
        if (paramBean == null) {
            return;
        }
        showInstallStatusToast();
        // The download starts at once on Wi-Fi, or when the app is installed, already downloaded,
        // or the bean is enabled. The bean is enabled after the tips dialog has been shown once.
        boolean wifiEnable = NetUtils.isWifiEnable(context.getApplicationContext());
        // not wifi connection and not downloaded, we should show tips
        if (wifiEnable
            || paramBean.isAlreadyInstalled()
            || AdDownloadManager.getInstance().isDownloaded(paramBean)
            || paramBean.isEnabled()) {
            //选择立即下载
            if (debugEnabled) {
                LogUtils.d(LOG_TAG, "[system download] go to download right now.");
            }
            startDownload();
        } else {
            // With no connection at all, the click is dropped silently.
            if (!NetUtils.isConnectNet(context)) { // without net we should ignore the click event and not show the tips dialog
                return;
            }
            if (debugEnabled) {
                LogUtils.d(LOG_TAG, "[system download] show not wifi tips dialog.");
            }
            // not wifi
            ConfirmDialog tipsDialog = new ConfirmDialog.ConfirmDialogBuilder()
                .setCancelable(false)
                .setTitle(context.getString(R.string.openad_wifi_tips_content))
                .setLeftText(context.getString(R.string.openad_wifi_tips_cancel))
                .setRightText(context.getString(R.string.openad_wifi_tips_sure))
                .setListener(new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(boolean leftBtnClick) {
                        if (debugEnabled) {
                            LogUtils.d(LOG_TAG, "[system download]  clicked download.");
                        }
                        // The right button confirms the download and the left cancels it. Both
                        // then refresh the params and report the dialog as closed.
                        if (!leftBtnClick) {
                            startDownload();
                        }
                        refreshParam(!leftBtnClick);
                        notifyCallback(false);
                    }
                })
                .create(context);
            tipsDialog.show();
            notifyCallback(true);
            // Set even if the user later cancels, so further clicks on mobile data skip the
            // dialog.
            paramBean.setEnabled(true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (paramBean != null && !TextUtils.isEmpty(paramBean.getUrl())) {
            AdDownloadManager.getInstance().removeListener(paramBean.getUrl());
        }
    }
}

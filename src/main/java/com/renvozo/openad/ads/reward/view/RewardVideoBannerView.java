/*
 * An ad card for the reward video. Depending on the isClosePage XML attribute, it shows either a
 * close-page layout with a close icon or a banner layout that can be tapped anywhere. Clicks go to
 * a BannerAdPresenter. updateView gives the model to the presenter and fills the icon, title,
 * description and either a jump button or a download widget, depending on the action type.
 * Download callbacks update the widget text, show a toast on failure and report download-dialog
 * visibility to a listener. The clicked flag survives instance-state save and restore.
 */
package com.renvozo.openad.ads.reward.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.openad.ads.reward.model.RewardAdModel;
import com.renvozo.openad.ads.reward.presenter.BannerAdPresenter;
import com.renvozo.openad.common.basemvp.view.AbsMvpFrameLayout;
import com.renvozo.openad.common.download.bean.ParamBean;
import com.renvozo.openad.common.download.widget.SystemDownloadWidget;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.toastcompat.ToastCompat;
import com.renvozo.openad.data.MeituAdManager;
import com.renvozo.openad.data.R;

public class RewardVideoBannerView extends AbsMvpFrameLayout<BannerAdPresenter, contract.BannerContract.BannerPresenterContract> implements contract.BannerContract.BannerViewContract {
    private final static boolean DEBUG = LogUtils.isEnabled;
    private static final String TAG = "RewardVideoBannerView";

    private ImageView logoImage;
    private TextView titleText;
    private TextView descriptionText;
    private Button jumpButton;
    private SystemDownloadWidget downloadWidget;
    private ImageView closeImage;
    private InterceptClickRelativeLayout rootView;

    private OnRewardVideoFinishListener finishListener;
    /**
     * Shared by the root-view and download-widget listeners to ignore taps that come less than 500
     * ms after the last accepted one. For example, taps at 1000 and 1300 ms count only once. The
     * jump button's listener does not use it.
     */
    private long lastClickTime = 0;

    /**
     * Read only from the XML attribute. It decides which layout is inflated and which click
     * listeners are attached.
     */
    private boolean closePage = false;
    private contract.DownloadStateListener downloadClickListener;
    private boolean bannerClicked = false;
    private dialoglistener.DialogShowListener dialogShowListener;

    public RewardVideoBannerView(Context context) {
        this(context, null);
    }

    public RewardVideoBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must come before initViews, because closePage selects the layout to inflate.
        initAttributes(context, attrs);
        initViews(context);
        bindListeners();
    }

    private void initViews(Context context) {
        // Only one of closeImage and rootView gets a value; the other stays null, and
        // bindListeners relies on the same flag to pick it.
        if (closePage) {
            inflate(context, R.layout.mtb_layout_reward_video_close_advertise, this);
            closeImage = findViewById(R.id.image_close);
        } else {
            inflate(context, R.layout.mtb_layout_reward_video_banner_advertise, this);
            rootView = findViewById(R.id.root_view);
        }
        // These ids are looked up in both layouts, so both must contain them.
        logoImage = findViewById(R.id.image_advertise_logo);
        titleText = findViewById(R.id.text_title);
        titleText.setIncludeFontPadding(false);
        descriptionText = findViewById(R.id.text_description);
        jumpButton = findViewById(R.id.button_jump);
        downloadWidget = findViewById(R.id.systemDownloadText);
    }

    private void bindListeners() {

        if (!closePage) {
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    long tempClickTime = System.currentTimeMillis();
                    // A tap within 500 ms of the previous accepted tap is dropped, and the time is
                    // not updated.
                    if (tempClickTime - lastClickTime < 500) return;
                    lastClickTime = tempClickTime;
                    presenter.onClick();
                }
            });
        } else {
            closeImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unbinds the presenter first and then tells the owner that the reward screen
                    // is finished.
                    presenter.onUnbind();
                    if (finishListener != null) {
                        finishListener.onFinish();
                    }
                }
            });

            downloadWidget.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    long tempClickTime = System.currentTimeMillis();
                    if (tempClickTime - lastClickTime < 500) return;
                    lastClickTime = tempClickTime;
                    presenter.onClick();
                    // The presenter records the click before the widget runs its own download
                    // handling.
                    downloadWidget.handleClick();
                }
            });
        }

        jumpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onClick();
            }
        });
    }


    private void setDownloadCallback(RewardAdModel model) {
        // Registers the download callbacks for the ad's download URL. The callback keeps the model
        // so a failure can restore the button text.
        downloadWidget.enqueueDownload(model.getAdInfo().getDownloadUrl(), new downloadcallback.DownloadCallback() {
            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onDialogVisibilityChanged(boolean show) {
                if (dialogShowListener != null) {
                    // Lets the owner react to a download dialog appearing or closing; the fragment
                    // uses this to pause or resume the video.
                    dialogShowListener.onDialogShowChanged(show);
                }
            }

            @Override
            public void onDownloadSuccess() {
                downloadWidget.setText(R.string.openad_reward_download_succ);
            }

            @Override
            public void onDownloadFailure() {
                ToastCompat.makeText(MeituAdManager.getApplicationContext(), R.string.openad_reward_download_failure, Toast.LENGTH_SHORT).show();
                // After a failure, the button shows the ad's original text again in place of any
                // progress text.
                downloadWidget.setText(model.getButtonText());
            }

            @Override
            public void onDownloadPause() {
            }

            @Override
            public void onDownloadCancel() {
            }
        });
    }

    @Override
    public boolean isClosePage() {
        return closePage;
    }

    @Override
    public void showDownloadWidget() {
        // Hides the jump button, shows the download widget and starts its click handling right
        // away.
        if (downloadWidget != null) {
            downloadWidget.setVisibility(VISIBLE);
            jumpButton.setVisibility(GONE);
            downloadWidget.handleClick();
        }
    }

    @Override
    public void refreshView() {
        invalidate();
    }

    public void updateView(RewardAdModel adRewardModel) {
        if (DEBUG) {
            LogUtils.i(TAG, "updateView:adRewardModel[" + adRewardModel + "]");
        }
        // The model goes to the presenter before the null check, so the presenter is also told
        // when there is no model.
        presenter.bindModel(adRewardModel);
        if (adRewardModel == null) {
            return;
        }

        // Caches images on disk in every form Glide produces, so the icon loads from cache on
        // later displays.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(getContext())
                .load(adRewardModel.getIconUrl())
                .apply(options)
                .into(logoImage);

        titleText.setText(adRewardModel.getTitle());
        descriptionText.setText(adRewardModel.getDescription());

        // Action types other than 2 and 4 show only the jump button with the model's text. Type 2
        // shows the download widget, and type 4 prepares the widget but still shows the jump
        // button.
        if (adRewardModel.getActionType() != 2 && adRewardModel.getActionType() != 4) {
            jumpButton.setVisibility(VISIBLE);
            downloadWidget.setVisibility(GONE);
            jumpButton.setText(adRewardModel.getButtonText());
        } else {
            final ParamBean paramBean = presenter.buildParam(adRewardModel.getAdInfo());

            // The widget is set up and given its callbacks even for type 4, so showDownloadWidget
            // can later switch to it.
            downloadWidget.setup(paramBean);
            setDownloadCallback(adRewardModel);

            downloadWidget.setText(adRewardModel.getButtonText());
            jumpButton.setText(adRewardModel.getButtonText());

            downloadWidget.setup(paramBean);

            if (adRewardModel.getActionType() == 2) {
                jumpButton.setVisibility(GONE);
                downloadWidget.setVisibility(VISIBLE);
            } else {
                jumpButton.setVisibility(VISIBLE);
                downloadWidget.setVisibility(GONE);
            }
        }
    }

    public void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.mtb_RewardVideoBannerAdvertiseView);
            // Defaults to the banner layout when the attribute is absent.
            closePage = array.getBoolean(R.styleable.mtb_RewardVideoBannerAdvertiseView_isClosePage, false);
            array.recycle();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface OnRewardVideoFinishListener {
        void onFinish();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // States that were not saved as a Bundle by this view go straight to the superclass.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }

        Bundle bundle = (Bundle) state;
        // The key matches the one used in onSaveInstanceState to wrap the superclass state.
        super.onRestoreInstanceState(bundle.getParcelable("save_instance_super_state"));
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] onRestoreInstanceState. bundle == null :" + (bundle == null));
        }
        bannerClicked = bundle.getBoolean("reward_banner_clicked");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("save_instance_super_state", super.onSaveInstanceState());
        bundle.putBoolean("reward_banner_clicked", bannerClicked);
        return bundle;
    }


    public void setDialogShowOrNotListener(dialoglistener.DialogShowListener dialogShowListener) {
        this.dialogShowListener = dialogShowListener;
    }

    public void setDownloadClickedListener(contract.DownloadStateListener listener) {
        // Copies the listener's current clicked state when the listener is set.
        this.downloadClickListener = listener;
        if (downloadClickListener != null) {
            bannerClicked = downloadClickListener.isDownloadClicked();
        }
    }

    public void setRewardVideoFinish(OnRewardVideoFinishListener listener) {
        this.finishListener = listener;
    }
}

/*
 * Runs a concurrent bidding round and a serial waterfall round for one ad slot at the same time
 * and delivers a single outcome to the caller's AdLoadListener. load stores the request and starts
 * a ConcurrentBidding and a SerialBidding, whose callbacks set bits in state and call
 * resolveWinner under the instance lock. resolveWinner waits until both sides have a success or
 * failure bit, then compares the eCPM of the results and passes the winner, or a combined error,
 * to finish. finish sets FINISHED and posts the listener callback to the main thread through
 * dispatchSuccess or notifyLoadFailed.
 */
package com.renvozo.openad.ads.thirdsdk.bidding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.renvozo.openad.ads.inner.listener.IBiddingECPM;
import com.renvozo.openad.ads.inner.listener.SdkNotifyListener;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;
import com.renvozo.openad.ads.thirdsdk.bean.BaseAdResponseBean;
import com.renvozo.openad.ads.thirdsdk.bean.PriorityConfig;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.ThreadUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.NativeReportListener;
import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.data.bean.adn.AdSize;
import com.renvozo.openad.data.bean.material.MTSdkBean;
import com.renvozo.openad.data.callback.BannerAdListener;
import com.renvozo.openad.data.callback.DrawAdListener;
import com.renvozo.openad.data.callback.InfoFlowAdListener;
import com.renvozo.openad.data.callback.InteractionAdListener;
import com.renvozo.openad.data.callback.PatchAdListener;
import com.renvozo.openad.data.callback.RewardVideoAdListener;
import com.renvozo.openad.data.callback.SplashAdListener;
import com.renvozo.openad.data.core.banner.BannerAdData;
import com.renvozo.openad.data.core.draw.DrawAdData;
import com.renvozo.openad.data.core.infoflow.InfoFlowAdData;
import com.renvozo.openad.ads.interstitial.InterstitialAdData;
import com.renvozo.openad.data.core.patch.PatchAdData;
import com.renvozo.openad.data.core.reward.RewardVideoAdData;
import com.renvozo.openad.data.core.splash.SplashAdData;

import com.renvozo.openad.data.callback.AdLoadListener;

public class BiddingManager {
    final String tag = "BiddingManager";
    /**
     * The bidding callbacks write these results and errors under the instance lock, and
     * resolveWinner reads them.
     */
    private BiddingResult biddingResult;
    private BiddingResult waterfallResult;
    /**
     * Created on the first startBidding and reused by later loads, so it keeps the callbacks and
     * timeout it was built with.
     */
    private ConcurrentBidding biddingTask;
    private MeituAdException biddingError;
    private MeituAdException waterfallError;
    /**
     * Created on the first startWaterfall and reused afterwards, so it keeps the first timeout and
     * splashTimeout.
     */
    private SerialBidding waterfallTask;

    private AdLoadListener listener;
    private NativeReportListener analyzeListener;

    private MTSdkBean sdkBean;
    private MtAdSlot adSlot;
    @BaseAdResponseBean.AdKind
    private int adKind;
    @BaseAdResponseBean.RenderType
    private int renderType;
    /**
     * Both come from load: timeout from the MTSdkBean, and splashTimeout only for kind 1.
     */
    private int timeout;
    private int splashTimeout;

    /**
     * Each outcome has its own bit so that the results from both sides can be combined with |=.
     * The load and bidding STARTED values are assigned over the whole state; the waterfall one is
     * OR-ed in so that a bidding result already recorded is kept.
     */
    protected static final int STATE_NONE = 0x00;
    protected static final int STATE_STARTED = 0x01;

    protected static final int BIDDING_STARTED = 0x02;
    protected static final int BIDDING_SUCCESS = 0x04;
    protected static final int BIDDING_FAILED = 0x08;

    protected static final int WATERFALL_STARTED = 0x10;
    protected static final int WATERFALL_SUCCESS = 0x20;
    protected static final int WATERFALL_FAILED = 0x40;

    protected static final int FINISHED = 0x80;

    private int state = STATE_NONE;

    /**
     * 处理结果回调
     *
     * @param priorityConfig 优先级配置
     * @param data           广告数据
     */
    private void dispatchSuccess(final PriorityConfig priorityConfig, final IAdnData data, int ecpmLevel) {
        // analyzeListener receives onAdPre with the winner's SDK name, or an empty name when
        // config is null, before any type check.
        if (analyzeListener != null) {
            analyzeListener.onAdPre(priorityConfig != null ? priorityConfig.getSdkName() : "");
        }
        boolean needADPre = false;
        Runnable task = null;
        LogUtils.d("[Ad response] kind=" + adKind + ", listener=" + listener + ", data=" + data);

        // Each kind needs both the listener and the data to be of matching types; for example,
        // kind 4 needs an InteractionAdListener and InterstitialAdData, and kind 12 needs a
        // DrawAdListener and DrawAdData. An unhandled kind or a type mismatch delivers nothing and
        // reports no failure.
        switch (adKind) {
        case 4:
            if (listener != null && (listener instanceof InteractionAdListener) && (data instanceof InterstitialAdData)) {
                task = new Runnable() {
                    @Override
                    public void run() {
                        ((InteractionAdListener)listener).onAdLoad(((InterstitialAdData)data));
                    }
                };
                needADPre = true;
            }
            break;
        case 3:
            if (listener != null && (listener instanceof BannerAdListener) && (data instanceof BannerAdData)) {
                task = new Runnable() {
                    @Override
                    public void run() {
                        ((BannerAdListener)listener).onSuccess(((BannerAdData)data));
                    }
                };
                needADPre = true;

            }
            break;
        case 6:
            if (listener != null && (listener instanceof InfoFlowAdListener) && data != null && (data instanceof InfoFlowAdData)) {
                task = new Runnable() {
                    @Override
                    public void run() {
                        ((InfoFlowAdListener) listener).onSuccess((InfoFlowAdData) data);
                    }
                };
                needADPre = true;

            }
            break;
        case 1:
            if (listener != null && (listener instanceof SplashAdListener) && data != null && (data instanceof SplashAdData)) {
                task = new Runnable() {
                    @Override
                    public void run() {
                        ((SplashAdListener) listener).onSuccess((SplashAdData) data);
                    }
                };
                needADPre = true;

            }
            break;
        case 11:
            if (listener != null && (listener instanceof RewardVideoAdListener) && data != null && (data instanceof RewardVideoAdData)) {
                task = new Runnable() {
                    @Override
                    public void run() {
                        ((RewardVideoAdListener) listener).onAdLoad((RewardVideoAdData) data);
                    }
                };
                needADPre = true;

            }
            break;
        case 10:
            if (listener != null && (listener instanceof PatchAdListener) && data instanceof PatchAdData) {
                task = new Runnable() {
                    @Override
                    public void run() {
                        ((PatchAdListener) listener).onAdLoad(((PatchAdData) data));
                    }
                };
                needADPre = true;
            } else {
                LogUtils.d(" [BiddingManager] onBannerSuccCallbackFailed invoke.err:adData or listener class type not match.");
            }
            break;
        case 12:
            if (listener != null && (listener instanceof DrawAdListener) && data instanceof DrawAdData) {
                task = new Runnable() {
                    @Override
                    public void run() {
                        ((DrawAdListener)listener).onAdLoad(((DrawAdData)data));
                    }
                };
                needADPre = true;
            } else {
                LogUtils.d(" [BiddingManager] onBannerSuccCallbackFailed invoke.err:adData or listener class type not match.");
            }
            break;
        }

        // needADPre and task are set together, so the post happens exactly when a case matched.
        if (needADPre && task != null) {
            ThreadUtils.runOnMainUI(task);
        }

        // Data that also implements SdkNotifyListener then receives onAdPre(7, ecpmLevel).
        // ecpmLevel is -1 unless bidding won with a strictly higher eCPM or bidding was the only
        // success.
        if (data != null && needADPre && data instanceof SdkNotifyListener) {
            ((SdkNotifyListener) data).onAdPre(7, ecpmLevel);
        }
    }

    private void onBiddingSuccess(BiddingResult res) {
        // The lock makes the bit update and the winner check atomic with respect to the waterfall
        // callbacks.
        synchronized (this) {
            state |= BIDDING_SUCCESS;
            biddingResult = res;
            resolveWinner();
        }
    }

    private void finish(BiddingResult result, MeituAdException e, int ecpmLevel) {
        // finish is reached only from resolveWinner, so the instance lock is already held here.
        state |= FINISHED;

        if (result != null) {
            dispatchSuccess(result.getConfig(), result.getData(), ecpmLevel);

        } else if (e != null) {
            notifyLoadFailed(e);

        } else {
            // Used as a fallback when neither a result nor an error is given.
            notifyLoadFailed(new MeituAdException(-2104, "unknown_error"));
        }
    }

    private void onBiddingFailed(MeituAdException e) {
        synchronized (this) {
            state |= BIDDING_FAILED;
            biddingError = e;
            resolveWinner();
        }
    }

    /**
     * 启动竞价任务
     *
     * @param activity  Activity
     * @param container 容器
     * @return 是否成功启动竞价任务
     */
    private boolean startBidding(Activity activity, ViewGroup container) {
        state = BIDDING_STARTED;
        if (biddingTask == null) {
            biddingTask = new ConcurrentBidding(new BiddingCallback() {
                @Override
                public void onFailure(MeituAdException error) {
                    onBiddingFailed(error);
                }

                @Override
                public void onSuccess(BiddingResult result) {
                    onBiddingSuccess(result);
                }
            }, analyzeListener, timeout);
        }
        // Returns false when the bidding task built no schedules; load then records a failure for
        // this side.
        return biddingTask.load(activity, container, adKind, sdkBean, adSlot, timeout, renderType);
    }

    private void onWaterfallSuccess(BiddingResult result) {
        synchronized (this) {
            state |= WATERFALL_SUCCESS;
            waterfallResult = result;
            resolveWinner();
        }
    }

    private void onWaterfallFailed(MeituAdException e) {
        synchronized (this) {
            state |= WATERFALL_FAILED;
            waterfallError = e;
            resolveWinner();
        }
    }

    private boolean startWaterfall(Activity activity, ViewGroup container) {
        synchronized (this) {
            state |= WATERFALL_STARTED;
        }
        if (waterfallTask == null) {
            waterfallTask = new SerialBidding(new BiddingCallback() {
                @Override
                public void onFailure(MeituAdException error) {
                    onWaterfallFailed(error);
                }

                @Override
                public void onSuccess(BiddingResult result) {
                    onWaterfallSuccess(result);
                }
            }, analyzeListener, timeout, splashTimeout);
        }
        return waterfallTask.load(activity, container, adKind, sdkBean, adSlot, timeout, renderType);
    }

    /**
     * Does nothing without a listener; otherwise the failure is posted to the main thread.
     */
    private void notifyLoadFailed(final MeituAdException e) {
        if (listener == null) return;

        ThreadUtils.runOnMainUI(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoadFailed(e);
            }
        });
    }

    /**
     * Once both bidding and waterfall have answered, picks the ad with the higher eCPM level.
     */
    private void resolveWinner() {
        // Earlier calls, made while one side has not answered, return with no effect.
        if (!isAllResolved()) return;

        // A side counts as successful only if its success bit is set and its result was stored.
        boolean biddingSucces = (biddingResult != null) && hasBiddingSuccess();
        boolean hasWaterfall = (waterfallResult != null) && isWaterfallSuccess();

        BiddingResult result;
        int biddingEcpm2 = -1;
        int waterfallEcpm2 = -1;

        if (biddingSucces) {
            // The data of both results must implement IBiddingECPM, and the bidding data must also
            // implement SdkNotifyListener in case it loses; otherwise the casts throw.
            IBiddingECPM bc = (IBiddingECPM) biddingResult.getData();
            float bideCpm = bc.getECPMLevel();
            int biddingEcpm = biddingResult.getEcpmLevel();

            if (hasWaterfall) {
                IBiddingECPM wc = (IBiddingECPM) waterfallResult.getData();
                float waterCpm = wc.getECPMLevel();

                // The waterfall wins only with a strictly higher eCPM, and the bidding data is
                // then told via onAdPre(8, 0). On a tie or a lower waterfall eCPM, bidding wins
                // and the waterfall data is destroyed.
                if (waterCpm > bideCpm) {
                    ((SdkNotifyListener) biddingResult.getData()).onAdPre(8, 0);
                    result = waterfallResult;
                } else {
                    result = biddingResult;
                    waterfallResult.getData().destroy();
                }

                // The level passed on is the bidding result's own only when bidding is strictly
                // higher. For example, 6.0 against 4.0 passes biddingEcpm, 5.0 against 5.0 keeps
                // bidding as winner but passes -1, and 3.0 against 7.0 passes -1 with the
                // waterfall as winner.
                if (bideCpm > waterCpm) {
                    biddingEcpm2 = biddingEcpm;
                }

                finish(result, null, biddingEcpm2);
            } else {
                finish(biddingResult, null, biddingEcpm);
            }


        } else {
            if (hasWaterfall) {
                // A waterfall-only success always passes -1 as the level.
                finish(waterfallResult, null, waterfallEcpm2);
            } else {

                // Both sides failed, so the message gives the slot id and size and then both error
                // texts back to back, such as "slotId=p1, size={640,100}, " followed by each
                // side's message.
                StringBuilder sb = new StringBuilder();
                sb.append("slotId=").append(adSlot.getAdPositionId());
                AdSize si = adSlot.getAdSize();
                if (si != null) {
                    sb.append(", size=").append("{").append(si.getWidth()).append(",").append(si.getHeight()).append("}");
                } else {
                    sb.append(", size=null");
                }
                sb.append(", ");
                if (biddingError != null) {
                    sb.append(biddingError.getErrorMessage());
                }
                if (waterfallError != null) {
                    sb.append(waterfallError.getErrorMessage());
                }
                result = null;
                finish(result, new MeituAdException(sb.toString()), waterfallEcpm2);
            }
        }
    }

    /**
     * The listener is stored before validation so that a null activity, bean or slot can still be
     * reported as -2001; that early return leaves state unchanged.
     */
    public void load(final Activity activity, final ViewGroup container, AdLoadListener listener,
                     @BaseAdResponseBean.AdKind int adKind, MTSdkBean sdkBean, MtAdSlot adSlot, int splashTimeout,
                     final NativeReportListener analyzeListener, @BaseAdResponseBean.RenderType int renderType) {
        this.listener = listener;
        if (activity == null || sdkBean == null || adSlot == null) {
            notifyLoadFailed(new MeituAdException(-2001, "activity or adslot can not be null."));
            return;
        }
        state = STATE_STARTED;
        this.sdkBean = sdkBean;
        this.adSlot = adSlot;
        this.adKind = adKind;
        this.renderType = renderType;

        this.timeout = sdkBean.getTimeout();
        // Only kind 1 sets splashTimeout, using 3000 when the caller passes 0 or less; other kinds
        // keep any earlier value.
        if (adKind == 1) {
            this.splashTimeout = splashTimeout > 0 ? splashTimeout : 3000;
        }
        this.analyzeListener = analyzeListener;

        // Both sides start before any failure is recorded, and a side that built no tasks is then
        // marked failed so resolveWinner still gets two answers. For example, an empty bidding
        // list sets BIDDING_FAILED here, and the waterfall outcome alone then decides.
        boolean btOK = startBidding(activity, container);
        boolean stOK = startWaterfall(activity, container);

        if (!btOK) {
            onBiddingFailed(new MeituAdException(-2104, "{bidding list is empty}"));
        }

        if (!stOK) {
            onWaterfallFailed(new MeituAdException(-2104, "{waterfall list is empty}"));
        }
    }

    /**
     * Covers the bidding side only.
     */
    public boolean hasResult() {
        return hasBiddingSuccess() || hasBiddingFailure();
    }

    public boolean hasBiddingSuccess() {
        return (state & BIDDING_SUCCESS) == BIDDING_SUCCESS;
    }

    public boolean hasBiddingFailure() {
        return (state & BIDDING_FAILED) == BIDDING_FAILED;
    }

    public boolean hasWaterfallResult() {
        return isWaterfallSuccess() || isWaterfallFailed();
    }

    public boolean isWaterfallSuccess() {
        return (state & WATERFALL_SUCCESS) == WATERFALL_SUCCESS;
    }

    public boolean isWaterfallFailed() {
        return (state & WATERFALL_FAILED) == WATERFALL_FAILED;
    }

    /**
     * True once each side has a success or failure bit; resolveWinner proceeds only then.
     */
    public boolean isAllResolved() {
        return hasResult() && hasWaterfallResult();
    }

    public boolean isFinished() {
        return (state & FINISHED) == FINISHED;
    }

    private Handler handler;

    /**
     * Creates the handler lazily on the main looper; cancelHandler removes every pending callback
     * and message from it.
     */
    private void initHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    private void cancelHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}

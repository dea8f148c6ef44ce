/*
 * Wraps one ad network request for a priority entry, with a state field that decides whether
 * loading and cancelling may proceed. The caller sets RUNNING through start; run then creates the
 * network from the config's ADN class path and calls load3rdTemplateAd with the shared callback.
 * onError cancels a running request: it cancels pending HTTP work under the class path, moves the
 * state to CANCEL and tells the network to cancel. Problems found before the load are reported
 * through the callback's onError with -2005 or -2006.
 */
package com.renvozo.openad.ads.thirdsdk.bidding;

import android.text.TextUtils;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnCallback;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.ads.thirdsdk.bean.BaseAdResponseBean;
import com.renvozo.openad.ads.thirdsdk.bean.PriorityConfig;
import com.renvozo.openad.ads.thirdsdk.schedule.scheduleinfo.ScheduleInfoImpl;
import com.renvozo.openad.common.http.HttpClient;
import com.renvozo.openad.common.util.InstanceUtils;
import com.renvozo.openad.data.MeituAdException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BiddingScheduleImpl implements BiddingTask {
    private PriorityConfig priorityConfig;
    private IAdn adNetwork;
    private IAdnCallback callback;
    private IAdnData adData;
    private int timeout;
    private AdRequestParams requestParams;
    @BaseAdResponseBean.AdKind
    private int adKind;

    /**
     * Values stored in state; this class checks or sets only RUNNING, CANCEL and SUCCED.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ScheduleState {
        int UNKOWN = 1;
        int RUNNING = 2;
        int TIMEOUT = 3;
        int CANCEL = 4;
        int SUCCED = 5;
        int FAILED = 6;
        int ADPRE = 7;
    }

    @ScheduleInfoImpl.ScheduleState
    private int state;

    public BiddingScheduleImpl(PriorityConfig config, int timeout, AdRequestParams requestParams,
                               IAdnCallback biddingAdnCallback, @BaseAdResponseBean.AdKind int adKind) {
        this.callback = biddingAdnCallback;
        this.priorityConfig = config;
        this.requestParams = requestParams;
        this.adKind = adKind;
        this.timeout = timeout;
    }

    private void notifyError(int code, String msg) {
        if (callback != null) {
            callback.onError(priorityConfig, new MeituAdException(code, msg));
        }
    }

    /**
     * A missing config or an empty class path reports -2005 through the callback and stops run.
     */
    private boolean hasValidConfig() {
        if (priorityConfig == null || TextUtils.isEmpty(priorityConfig.getAdnClasspath())) {
            notifyError(-2005, "");
            return false;
        }
        return true;
    }

    @Override
    public void start() {
        setState(ScheduleState.RUNNING);
    }

    @Override
    public void setState(@ScheduleInfoImpl.ScheduleState int state) {
        synchronized (this) {
            this.state = state;
        }
    }

    /**
     * Cancels a running load: only acts while the task is in the running state.
     */
    @Override
    public void onError(int code, String message) {
        synchronized (this) {
            // isDone returns true only in RUNNING.
            if (!isDone()) return;
        }

        if (priorityConfig != null) {
            // Cancels pending HTTP work tagged with this network's class path before the state
            // changes.
            HttpClient.executor.cancel(getAdnClasspath());
        }

        synchronized (this) {
            state = ScheduleState.CANCEL;
        }
        if (adNetwork != null) {
            adNetwork.cancel(code, message);
        }
    }

    @Override
    public boolean isActive() {
        synchronized (this) {
            return state == ScheduleState.SUCCED;
        }
    }

    @Override
    public boolean isDone() {
        synchronized (this) {
            return state == ScheduleState.RUNNING;
        }
    }

    @Override
    public void onBidSuccess(IAdnData adData) {
        this.adData = adData;
    }

    public PriorityConfig getPriorityConfig() {
        return priorityConfig;
    }

    public String getAdnClasspath() {
        return (priorityConfig != null) ? priorityConfig.getAdnClasspath() : "";
    }

    public IAdnData getAdData() {
        return adData;
    }

    @Override
    public void run() {
        if (hasValidConfig()) {
            // Each call to run creates a new network instance from the class path.
            adNetwork = InstanceUtils.getAdNetworkInstance(priorityConfig.getAdnClasspath());

            if (adNetwork == null) {
                notifyError(-2006, "can not reconginize sdkName:"
                    + priorityConfig.getSdkName() + " ,please check it again.");
                return;
            }
            // Only kinds 1, 6, 11, 3 and 4 load; any other kind returns without a callback.
            switch (adKind) {
            case 1:
            case 6:
            case 11:
            case 3:
            case 4:
                synchronized (this) {
                    // The load goes ahead only if start was called and no cancel has arrived;
                    // otherwise run returns without notifying anyone.
                    if (!isDone()) {
                        return;
                    }
                }
                adNetwork.load3rdTemplateAd(requestParams, callback);
                break;
            }
        }
    }

    @Override
    public String toString() {
        return "ScheduleInfoImpl{" +
            "iAdNetwork=" + adNetwork +
            ", iAdnCallback=" + callback +
            ", priorityConfig=" + priorityConfig +
            ", requestParams=" + requestParams +
            ", adKind=" + adKind +
            ", mState=" + state +
            '}';
    }
}

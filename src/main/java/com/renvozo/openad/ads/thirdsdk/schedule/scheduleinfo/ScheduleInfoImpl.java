/*
 * Wraps one prioritized ad source for one request and tracks its state. run checks the config's
 * classpath and creates the network instance from it. For ad kinds 1, 3, 4, 6, 10, 11 and 12 it
 * then starts a template load that reports through the given callback, while lookup errors go to
 * that callback's onError instead. State is an int from ScheduleState: start sets RUNNING, cancel,
 * release and onTimeout all end in CANCEL, and SUCCED or FAILED are set from outside through
 * updateState. Loaded data is kept with setAdnData for the scheduler to read.
 */
package com.renvozo.openad.ads.thirdsdk.schedule.scheduleinfo;

import android.text.TextUtils;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnCallback;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.ads.thirdsdk.bean.BaseAdResponseBean;
import com.renvozo.openad.ads.thirdsdk.bean.PriorityConfig;
import com.renvozo.openad.common.core.AdnManager;
import com.renvozo.openad.common.util.InstanceUtils;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>
 * 广告源排期执行，针对某一个具体的排期任务 {@link ScheduleTask}
 */
public class ScheduleInfoImpl implements ScheduleTask {

    private IAdn adNetwork;
    private IAdnCallback callback;
    private PriorityConfig priorityConfig;
    private AdRequestParams requestParams;


    @BaseAdResponseBean.AdKind
    private int adKind;
    private IAdnData adnData;
    @ScheduleState
    private int state;

    private int index;

    public ScheduleInfoImpl(PriorityConfig config, int index, AdRequestParams requestParams, IAdnCallback adnCallback, @BaseAdResponseBean.AdKind int adKind) {
        this.callback = adnCallback;
        this.priorityConfig = config;
        this.requestParams = requestParams;
        this.adKind = adKind;
        this.index = index;
    }

    /**
     * With a missing config or an empty classpath, the callback gets error -2005 with an empty
     * message and run does nothing more.
     */
    private boolean checkAdnClasspath() {
        if (priorityConfig == null || TextUtils.isEmpty(priorityConfig.getAdnClasspath())) {
            if (LogUtils.isEnabled)
                LogUtils.d(" [AdNetwork]  iAdnClassPath is null.");
            notifyError(-2005, "");
            return false;
        }

        return true;
    }

    /**
     * Passes this entry's config, possibly null, together with the error.
     */
    private void notifyError(int code, String message) {
        if (LogUtils.isEnabled)
            LogUtils.d(" [AdNetwork]   onFailed, will  invoke.");
        if (callback != null) {
            callback.onError(priorityConfig, new MeituAdException(code, message));
        }
    }

    @Override
    public void release() {
        // Release is a cancel with code 500, so the network is cancelled too if one was created,
        // and the state becomes CANCEL.
        cancel(500, "cancel from release");
        if (LogUtils.isEnabled)
            LogUtils.d("  [AdNetwork]  release() invoked.");
    }

    @Override
    public void updateState(@ScheduleState int state) {
        if (LogUtils.isEnabled)
            LogUtils.d("  [AdNetwork]  updateState() invoked.state:" + state);
        this.state = state;
    }

    @Override
    public void cancel(int errorCode, String errorMessage) {
        // AdnManager is told by classpath only when a config exists. The state changes to CANCEL
        // even if no network was ever created.
        if (priorityConfig != null) {
            AdnManager.INSTANCE.onCancel(getAdnClasspath());
        }
        this.state = ScheduleState.CANCEL;
        if (LogUtils.isEnabled)
            LogUtils.d("  [AdNetwork]  cancel() invoked.");
        if (adNetwork != null) {
            adNetwork.cancel(errorCode, errorMessage);
        }
    }

    @Override
    public void onTimeout() {
        if (LogUtils.isEnabled)
            LogUtils.d("  [AdNetwork]  timeout() invoked.");
        // Timeout is a cancel with code 400. TIMEOUT is not set, so the state ends as CANCEL.
        cancel(400, "timeout");
    }

    @Override
    public void start() {
        // Marking RUNNING is separate from run. The scheduler's running checks see only entries
        // that have been started.
        updateState(ScheduleState.RUNNING);
    }

    @Override
    public void setAdnData(IAdnData adnData) {
        this.adnData = adnData;
    }


    @Override
    public boolean isRunning() {
        if (LogUtils.isEnabled)
            LogUtils.d("  [AdNetwork]  isRunning() invoked.mState:" + state);
        return state == ScheduleState.RUNNING;
    }

    @Override
    public boolean isSucceeded() {
        if (LogUtils.isEnabled)
            LogUtils.d("  [AdNetwork]  isSucc() invoked.mState:" + state);
        return state == ScheduleState.SUCCED;
    }

    public PriorityConfig getPriorityConfig() {
        if (LogUtils.isEnabled)
            LogUtils.d("  [AdNetwork]  getPriorityConfig() invoked.");
        return priorityConfig;
    }

    public String getAdnClasspath() {
        // An empty string for a null config lets releaseOtherSuccessful call equals on the result
        // without a null check.
        return priorityConfig != null ? priorityConfig.getAdnClasspath() : "";
    }

    public IAdnData getAdnData() {
        return adnData;
    }

    @Override
    public void run() {
        if (LogUtils.isEnabled)
            LogUtils.d(" [AdNetwork]   run()  will  invoke.");

        if (checkAdnClasspath()) {
            adNetwork = InstanceUtils.getAdNetworkInstance(priorityConfig.getAdnClasspath());

            // An unrecognized classpath yields -2006, with the config's SDK name in the message.
            if (adNetwork == null) {
                notifyError(-2006, "can not reconginize sdkName:" + priorityConfig.getSdkName() + " ,please check it again.");
                return;
            }

            if (LogUtils.isEnabled)
                LogUtils.d(" [AdNetwork]  load3rdTemplateAd will  invoke.priorityConfig：" + (priorityConfig != null ? priorityConfig.toString() : "null"));

            //只有这些广告类型会发起请求
            switch (adKind) {
                // Any other adKind leaves the network created but sends no request and reports
                // nothing to the callback.
                case 1:
                case 3:
                case 4:
                case 6:
                case 10:
                case 11:
                case 12:
                    adNetwork.load3rdTemplateAd(requestParams, callback);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public String toString() {
        String sb = "ScheduleInfoImpl{" +
                "iAdNetwork=" + adNetwork +
                ", iAdnCallback=" + callback +
                ", priorityConfig=" + priorityConfig +
                ", requestParams=" + requestParams +
                ", adKind=" + adKind +
                ", mState=" + state +
                '}';
        return sb;
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface ScheduleState {
        /**
         * Values are compared with ==, so each must stay distinct. isRunning and isSucceeded read
         * only RUNNING and SUCCED.
         */
        int UNKOWN = 0X001;//未知状态，还未排期或者初始值
        int RUNNING = 0X002;//执行状态 ，该排期执行中进行请求
        int TIMEOUT = 0X003;//执行超时
        int CANCEL = 0X004;//执行取消
        int FAILED = 0X006;//执行失败
        int SUCCED = 0X005;//执行成功
        int ADPRE = 0X007;//广告源返回，等待使用状态
        int BIDDING_FAILED = 0X008;//竞价失败
    }
}

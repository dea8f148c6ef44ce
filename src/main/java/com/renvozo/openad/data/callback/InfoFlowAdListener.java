package com.renvozo.openad.data.callback;

import com.renvozo.openad.data.core.infoflow.InfoFlowAdData;

import com.renvozo.openad.data.callback.AdLoadListener;

/**
 * description:信息流广告监听
 */
public interface InfoFlowAdListener extends AdLoadListener {

    /**
     * 加载成功
     */
    public void onSuccess(InfoFlowAdData dta);
}

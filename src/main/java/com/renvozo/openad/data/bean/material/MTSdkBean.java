/*
 * Carries an SDK priority list together with a maximum bandwidth and a timeout, all set in the
 * constructor and read through getters. The list reference is stored as given, so later changes
 * made by the caller show through getPriorityList.
 */
package com.renvozo.openad.data.bean.material;

import java.io.Serializable;
import java.util.List;

/**
 * description:AD SDK 配置的信息集合
 */
public class MTSdkBean implements Serializable  {
    private static final long serialVersionUID = 1L;
    /** SDK优先级列表 */
    private List<Priority> priorityList;
    /** 最大带宽 */
    private int maxBandWidth;
    /** 超时 */
    private int timeout;

    public MTSdkBean(List<Priority> priorityList, int maxBandWidth, int timeout) {
        this.priorityList = priorityList;
        this.maxBandWidth = maxBandWidth;
        this.timeout = timeout;
    }

    public int getMaxBandWidth() {
        return maxBandWidth;
    }

    public List<Priority> getPriorityList() {
        return priorityList;
    }

    public int getTimeout() {
        return timeout;
    }
}

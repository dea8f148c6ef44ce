/*
 * Pairs a Priority entry's SDK name and associated position id with an adn class path, all read
 * once in the constructor, with no setters afterwards. A null Priority leaves sdkName and adPosId
 * null, but adnClasspath is still stored. The object is passed along a request through
 * AdRequestParams.setPriorityConfig.
 */
package com.renvozo.openad.ads.thirdsdk.bean;

import com.renvozo.openad.data.bean.material.Priority;

/**
 * 优先级配置文件对象
 */
public class PriorityConfig {

    private String sdkName;
    private String adPosId;
    private String adnClasspath;

    public PriorityConfig(Priority priority, String adnClasspath) {

        if (priority != null) {
            this.sdkName = priority.getName();
            this.adPosId = priority.getAssocPositionId();
        }
        this.adnClasspath = adnClasspath;
    }

    public String getAdPosId() {
        return adPosId;
    }

    public String getAdnClasspath() {
        return adnClasspath;
    }

    public String getSdkName() {
        return sdkName;
    }

    @Override
    public String toString() {
        return "PriorityConfig{" +
                "sdkName='" + sdkName + '\'' +
                ", adPosId='" + adPosId + '\'' +
                ", adnClasspath='" + adnClasspath + '\'' +
                '}';
    }
}

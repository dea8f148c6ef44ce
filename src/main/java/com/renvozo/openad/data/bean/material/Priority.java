/*
 * Pairs an SDK name with an ad position id and a serial flag, all set once in the constructor and
 * read through getters. toString prints all three. Instances make up MTSdkBean's priority list. No
 * serialVersionUID is declared, so Java derives one from the class structure.
 */
package com.renvozo.openad.data.bean.material;

import java.io.Serializable;

/**
 * description:AD SDK配置信息
 */
public class Priority implements Serializable {

    /** SDK名字 */
    private String name;
    /** 广告位id*/
    private String assocPositionId;
    /** 是否是串行 */
    private boolean isSerial;

    public Priority(String name, String assocPositionId, boolean isSerial) {
        this.name = name;
        this.assocPositionId = assocPositionId;
        this.isSerial = isSerial;
    }

    public String getAssocPositionId() {
        return assocPositionId;
    }

    public String getName() {
        return name;
    }

    public boolean isSerial() {
        return isSerial;
    }

    @Override
    public String toString() {
        return "Priority{" +
                "name='" + name + '\'' +
                ", assocPositionId='" + assocPositionId + '\'' +
                ", isSerial=" + isSerial +
                '}';
    }
}

/*
 * Carries the outcome of a bid to BiddingCallback.onSuccess: the winning PriorityConfig and
 * IAdnData, plus the highest ecpm among the ads that lost. Config and data can be replaced after
 * construction, but ecpmLevel is fixed once the object is built.
 */
package com.renvozo.openad.ads.thirdsdk.bidding;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;
import com.renvozo.openad.ads.thirdsdk.bean.PriorityConfig;

/**
 * 这个类是结果
 */
public class BiddingResult {

    private PriorityConfig config; //中标的配置
    private IAdnData data; //中标的广告
    private int ecpmLevel;  //落选广告中的最高ecpm
    /**
     * Leaves ecpmLevel at its default 0; the serial path builds its results this way.
     */
    public BiddingResult(PriorityConfig config, IAdnData data){
        this.config = config;
        this.data = data;
    }

    public BiddingResult(PriorityConfig config, IAdnData data, int ecpmLevel){
        this.config = config;
        this.data = data;
        this.ecpmLevel = ecpmLevel;
    }

    public PriorityConfig getConfig() {
        return config;
    }

    public void setData(IAdnData data) {
        this.data = data;
    }

    public void setConfig(PriorityConfig config) {
        this.config = config;
    }

    public IAdnData getData() {
        return data;
    }

    public int getEcpmLevel() {
        return ecpmLevel;
    }
}

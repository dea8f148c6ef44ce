package com.renvozo.openad.ads.thirdsdk.adn.interfaces;

import com.renvozo.openad.ads.thirdsdk.bean.PriorityConfig;
import com.renvozo.openad.data.MeituAdException;

/** How an ad network reports the end of a load to the scheduler or the bidding. */
public interface IAdnCallback {

    void onLoad3rdSucc(PriorityConfig priorityConfig, IAdnData adnData);

    void onError(PriorityConfig priorityConfig, MeituAdException e);
}

/*
 * Adds a step that shows the reward ad in a given Activity.
 */
package com.renvozo.openad.ads.inner.listener;

import android.app.Activity;

public interface RewardAdDataNotifyListener extends AdDataNotifyListener {
    void showReward(Activity activity);
}

// INTERIM stand-in, not outside code: com.renvozo.openad.ads.reward.MeituRewardVideoAD of the
// reward-video module (issue 6), which is not in the build yet. Only the member the ad core calls
// (DefaultAdTemplate.loadReward); a load fails at once. Delete this folder when the reward module compiles.
package com.renvozo.openad.ads.reward;

import android.app.Activity;

import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.data.callback.RewardVideoAdListener;

public class MeituRewardVideoAD {
    public void loadRewardVideoAD(Activity activity, MtAdSlot slot, RewardVideoAdListener listener) {
        if (listener != null) {
            listener.onAdLoadFailed(new MeituAdException(-1, "reward video module not in the build"));
        }
    }
}

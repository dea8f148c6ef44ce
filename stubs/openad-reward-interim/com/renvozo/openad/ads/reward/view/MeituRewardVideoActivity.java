// INTERIM stand-in, not outside code: com.renvozo.openad.ads.reward.view.MeituRewardVideoActivity of
// the reward-video module (issue 6), named by InterstitialAdDataImpl. Delete this folder when the
// reward module compiles.
package com.renvozo.openad.ads.reward.view;

public class MeituRewardVideoActivity extends android.app.Activity {
}

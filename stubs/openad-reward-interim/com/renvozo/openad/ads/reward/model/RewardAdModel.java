// INTERIM stand-in, not outside code: com.renvozo.openad.ads.reward.model.RewardAdModel of the
// reward-video module (issue 6), named by InterstitialAdDataImpl. Delete this folder when the
// reward module compiles.
package com.renvozo.openad.ads.reward.model;

public class RewardAdModel implements java.io.Serializable {
}

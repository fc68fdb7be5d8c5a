package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' rewarded ad (see StandInNetwork).
 */
public class RewardedAd {
    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, AdLoadCallback<RewardedAd> callback) {
        StandInNetwork.load(adUnitId, new RewardedAd(), callback);
    }
}

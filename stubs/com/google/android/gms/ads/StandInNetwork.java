package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads network: a request for an ad unit fills on the main thread, and
 * one with no ad unit id fails with INVALID_REQUEST (1), as the real network answers.
 */
final class StandInNetwork {
    static <T> void load(String adUnitId, T ad, AdLoadCallback<T> callback) {
        // Never answers no fill (code 3), which the real network can.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit ID"));
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }
}

package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' load callback.
 */
public abstract class AdLoadCallback<T> {
    public abstract void onAdLoaded(T ad);

    public abstract void onAdFailedToLoad(LoadAdError error);
}

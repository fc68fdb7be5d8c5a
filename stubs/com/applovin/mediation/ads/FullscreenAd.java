package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for an AppLovin MAX full-screen ad: loads at once on request (or fails when
 * AppLovinSdk.noFill is set); shown, it calls displayed, revenue paid, rewarded (rewarded ads
 * only) and hidden, in that order, and is used up.
 */
abstract class FullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Answers before returning, on the caller's thread; the real SDK answers later, on the main
     * thread.
     */
    public void loadAd() {
        if (AppLovinSdk.noFill) {
            loaded = null;
            listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
        } else {
            loaded = new MaxAd(adUnitId, format);
            listener.onAdLoaded(loaded);
        }
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd(Activity activity) {
        MaxAd ad = loaded;
        if (ad == null) {
            return;
        }
        loaded = null;
        listener.onAdDisplayed(ad);
        revenueListener.onAdRevenuePaid(ad);
        rewarded(ad);
        listener.onAdHidden(ad);
    }

    void rewarded(MaxAd ad) {
    }
}

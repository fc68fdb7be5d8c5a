/*
 * Owns a single MAX interstitial ad through its lifecycle: creating it, loading it, showing it and
 * loading the next one. initInterstitialAd creates the ad and starts the first load.
 * showInterstitial plays it on the UI thread only if it is ready. The listener callbacks load
 * again after the ad is hidden, after it fails to display, and after a failed load, with a growing
 * delay. retryAttempt links onAdLoadFailed and onAdLoaded, setting the backoff length. The
 * display, click and revenue callbacks feed ADManager's watch events, an "ad_ecpm" event, Adjust
 * and Firebase.
 */
package com.cocos.game.ad.max;

import android.os.Bundle;
import android.os.Handler;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.cocos.game.AppActivity;
import com.cocos.game.ad.ADManager;
import com.cocos.game.event.EasEventMng;
import com.cocos.game.event.FirebaseManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MaxInterstitialAdManager implements MaxAdListener, MaxAdRevenueListener {


    private static MaxInterstitialAdManager instance;
    /**
     * Counts consecutive load failures since the last successful load and sets the retry delay.
     */
    private int retryAttempt;
    private MaxInterstitialAd interstitialAd;

    public static MaxInterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new MaxInterstitialAdManager();
        }

        return instance;
    }

    public void initInterstitialAd(ADManager manager) {
        try {
            // The stored context must be an AppActivity. On any exception interstitialAd stays
            // null, and every later guard returns early.
            AppActivity mainActivity = (AppActivity) manager.getMainActive();
            // Interstitial params
            this.interstitialAd = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", mainActivity);
            this.interstitialAd.setListener(this);
            this.interstitialAd.setRevenueListener(this);
            this.interstitialAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getInstance never returns null, so readiness depends on the ad existing and isReady.
     */
    public static boolean hasInterstitial() {
        try {
            if (getInstance() == null) return false;
            if (getInstance().interstitialAd == null) return false;
            if (!getInstance().interstitialAd.isReady()) return false;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The cast and runOnUiThread sit outside any try, so a null or non-AppActivity context throws
     * to the caller; ADManager.showInterstitial catches it.
     */
    public void showInterstitial(ADManager manager) {
        AppActivity activity = (AppActivity) manager.getMainActive();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getInstance() == null) return;
                    if (getInstance().interstitialAd == null) return;
                    if (!getInstance().interstitialAd.isReady()) return;
                    getInstance().interstitialAd.showAd(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Does nothing before init or while an ad is already loaded, so a ready ad is never reloaded.
     */
    public static void loadInterstitial() {
        try {
            if (getInstance() == null) return;
            if (getInstance().interstitialAd == null) return;
            if (getInstance().interstitialAd.isReady()) return;
            getInstance().interstitialAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        // A successful load resets the failure count, so the next failure starts again at a 2 s
        // delay.
        System.out.println("jsontStrad in onAdLoaded :" + maxAd.getRevenue());
        // Reset retry attempt
        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // Interstitial ad failed to load. Retry with exponential backoff (up to 64 seconds).
        retryAttempt++;
        // The delay is 2^min(6, retryAttempt) seconds. The first failure waits 2 s, the third 8 s
        // (8000 ms), and the sixth and every later failure 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        // new Handler() binds to the Looper of the thread running this callback, so the retry runs
        // on that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getInstance().interstitialAd == null) return;
                // If an ad became ready during the delay, the reload is skipped.
                if (!getInstance().interstitialAd.isReady()) interstitialAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        // The watch ends here with complete "Y". The ad_end duration therefore runs from
        // startWatchAd to display, not to when the ad is closed.
        FirebaseManager.caculateADecpm(maxAd.getRevenue(), "interstitial");
        ADManager.endWatchAd("Y", "2");
        Map<String, Object> map = new HashMap();
        map.put("ads_value", maxAd.getRevenue());
        map.put("ad_position", ADManager.START_AD_ID);
        map.put("stage_id", ADManager.STAGE_ID);
        map.put("ad_type", "2");

        String jsonStr = new Gson().toJson(map);

        EasEventMng.dotAd("ad_ecpm", jsonStr);
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        // Interstitial ad is hidden. Pre-load the next ad
        interstitialAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        // The click event reuses the id and stage saved by the last startWatchAd call.
        ADManager.clickWatchAd("2");
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        // Interstitial ad failed to display. Load the next ad
        interstitialAd.loadAd();
    }

    @Override
    public void onAdRevenuePaid(MaxAd maxAd) {
        // Reports the same revenue as the banner manager, in USD, to Adjust and to Firebase as
        // "ad_impression".
        AdjustAdRevenue adRevenue = new AdjustAdRevenue(AdjustConfig.AD_REVENUE_APPLOVIN_MAX);
        adRevenue.setRevenue(maxAd.getRevenue(), "USD");
        adRevenue.setAdRevenueNetwork(maxAd.getNetworkName());
        adRevenue.setAdRevenueUnit(maxAd.getAdUnitId());
        adRevenue.setAdRevenuePlacement(maxAd.getPlacement());
        Adjust.trackAdRevenue(adRevenue);

        double revenue = maxAd.getRevenue();
        String currencyCode = "USD";

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "appLovin");
        params.putString(FirebaseAnalytics.Param.AD_SOURCE, maxAd.getNetworkName());
        params.putString(FirebaseAnalytics.Param.AD_FORMAT, maxAd.getFormat().getLabel());
        params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, maxAd.getAdUnitId());
        params.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
        ADManager.getFireInstance().logEvent("ad_impression", params);
    }

}

/*
 * Creates one MAX banner view, docks it at the bottom of the activity's content view, and shows or
 * hides it on request, while reporting banner impressions and revenue. initBannerAd, called from
 * ADManager.initMax, must run before showBanner and hideBanner, because both return early while
 * bannerAdView is null. Those two methods are static and post their view changes to the UI thread
 * through the activity stored in ADManager. onAdDisplayed sends an "ad_ecpm" event tagged with
 * ADManager's last-watched ids. onAdRevenuePaid reports the same revenue to Adjust and to Firebase
 * as "ad_impression". The remaining listener callbacks are empty.
 */
package com.cocos.game.ad.max;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.cocos.game.AppActivity;
import com.cocos.game.ad.ADManager;
import com.cocos.game.event.EasEventMng;
import com.cocos.game.event.FirebaseManager;
import com.cocos.game.util.UtilManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class MaxBannerManager implements MaxAdViewAdListener, MaxAdRevenueListener {


    /**
     * Created lazily on first access without synchronization, so callers share one thread.
     */
    private static MaxBannerManager instance;
    private MaxAdView bannerAdView;

    public static MaxBannerManager getInstance() {
        if (instance == null) {
            instance = new MaxBannerManager();
        }

        return instance;
    }

    public void initBannerAd(ADManager manager) {
        try {
            // The stored context must be an AppActivity. Any exception here is only logged. If it
            // happens before the view is created, bannerAdView stays null and later show and hide
            // calls do nothing.
            AppActivity mainActivity = (AppActivity) manager.getMainActive();

            // Banner params
            this.bannerAdView = new MaxAdView("YOUR_MAX_BANNER_AD_UNIT_ID", mainActivity);
            this.bannerAdView.setListener(this);
            this.bannerAdView.setRevenueListener(this);

            int width = ViewGroup.LayoutParams.MATCH_PARENT; // Stretch to the width of the screen
            // The height comes from the value UtilManager.getScreenResolution returns. A value of
            // 2.2 or more gives 150, 1.7 or less gives 90, and anything between, such as 2.0,
            // gives 130. LayoutParams sizes are in pixels, so these heights are raw pixels.
            double screenResolution = UtilManager.getScreenResolution(mainActivity);

            int height;
            if (screenResolution >= 2.2) {
                height = 150;
            } else if (screenResolution <= 1.7) { // < 16:9
                height = 90;
            } else { // ~ 16:9
                height = 130;
            }

            // FrameLayout.LayoutParams carry the gravity that pins the banner to the bottom of the
            // content root it is added to.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.gravity = Gravity.BOTTOM; // Banner ad positions
            bannerAdView.setLayoutParams(params);

            // Add banner ad to your Activity.
            ViewGroup rootView = mainActivity.findViewById(android.R.id.content);
            // Each initBannerAd call creates and adds a new view and replaces the field, so
            // repeating it leaves the earlier view in the layout.
            rootView.addView(bannerAdView);

            // Load ad
            bannerAdView.loadAd();
            // 先隐藏广告
            bannerAdView.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("initBannerAd error", e.getMessage());
        }
    }

    /**
     * The manager argument only supplies the activity for runOnUiThread. View changes must happen
     * on the UI thread. A null manager or context throws, and the outer catch swallows the
     * exception.
     */
    public static void showBanner(ADManager manager) {
        try {
            ((AppActivity) manager.getMainActive()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // getInstance never returns null here, so the real guard is the null
                        // bannerAdView check.
                        if (getInstance() != null) {
                            if (getInstance().bannerAdView == null) return;
                        }
                        getInstance().bannerAdView.setVisibility(View.VISIBLE);
                        getInstance().bannerAdView.startAutoRefresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike showBanner, this checks for a null manager and context before posting, and returns
     * quietly if either is missing.
     */
    public static void hideBanner(ADManager manager) {
        try {
            if (manager == null) return;
            if (manager.getMainActive() == null) {
                return;
            }

            ((AppActivity) manager.getMainActive()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getInstance().bannerAdView == null) return;
                        getInstance().bannerAdView.setVisibility(View.GONE); //设置不可见
                        getInstance().bannerAdView.stopAutoRefresh(); //暂停自动刷新
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {

        // Banners never call startWatchAd, so ad_position and stage_id carry whatever rewarded or
        // interstitial ad was last started. The fixed ad type "3" marks the event as a banner.
        FirebaseManager.caculateADecpm(ad.getRevenue(), "banner");
        Map<String, Object> map = new HashMap();
        map.put("ads_value", ad.getRevenue());
        map.put("ad_position", ADManager.START_AD_ID);
        map.put("stage_id", ADManager.STAGE_ID);
        map.put("ad_type", "3");

        String jsonStr = new Gson().toJson(map);

        EasEventMng.dotAd("ad_ecpm", jsonStr);
    }

    @Override
    public void onAdRevenuePaid(MaxAd maxAd) {
        // Revenue goes to Adjust tagged as MAX revenue in USD, and the same amount is logged to
        // Firebase below.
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

    /**
     * No retry is scheduled when a banner load fails, unlike the interstitial manager.
     */
    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {

    }

    @Override
    public void onAdClicked(MaxAd maxAd) {

    }

    @Override
    public void onAdHidden(MaxAd maxAd) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

    }

    @Override
    public void onAdExpanded(MaxAd maxAd) {

    }

    @Override
    public void onAdCollapsed(MaxAd maxAd) {

    }
}

/*
 * Static facade between the game and the MAX ad managers, and keeper of the per-ad analytics
 * context. It holds the Activity context, which each manager reads back through the shared
 * instance, and it forwards load, show and hide calls to the rewarded, interstitial and banner
 * managers. startWatchAd stores the ad id, stage id and start time in static fields. clickWatchAd,
 * endWatchAd and the managers' display callbacks later read those fields to build JSON events, so
 * they describe whichever ad was most recently started. Each forwarding method catches and prints
 * its own exceptions, so failures never reach the caller.
 */
package com.cocos.game.ad;

import android.content.Context;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.cocos.game.ad.max.MaxBannerManager;
import com.cocos.game.ad.max.MaxInterstitialAdManager;
import com.cocos.game.ad.max.MaxRewardedAdManager;
import com.cocos.game.event.EasEventMng;
import com.cocos.game.event.EasUserMng;
import com.cocos.game.util.UtilManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ADManager {
    /**
     * The static show and hide methods pass this field to the managers, so those calls see null
     * until getInstance has run.
     */
    private static ADManager instance;

    private static FirebaseAnalytics mFirebaseAnalytics;
    private Context mainActive = null;
    /**
     * STAGE_ID, START_AD_ID and START_AD_TIME describe the last ad started. Each startWatchAd call
     * overwrites all three, and later events read them without checking which ad they came from.
     */
    public static String STAGE_ID = "0";
    public static String START_AD_ID = "";
    public static Long START_AD_TIME = 0L;

    public Context getMainActive() {
        return mainActive;
    }

    /**
     * The watch is recorded with ad type "1" before the rewarded manager is asked to show, so the
     * counters rise even when no ad is ready.
     */
    public static void showVideo(String adid, String stageid) {
        // 播放广告
        System.out.println("buyad adservice showVideo");
        try {
            startWatchAd(adid, "1", stageid);
            MaxRewardedAdManager.getInstance().showRewardedVideo(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showBanner() {
        System.out.println("adservice showBanner ");
        try {
            MaxBannerManager.getInstance().showBanner(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The placementId argument is not used. The result is the single interstitial unit's
     * readiness, or false if an exception is thrown.
     */
    public static boolean isWatchInterstitial(String placementId) {
        try {
            return MaxInterstitialAdManager.getInstance().hasInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Records the watch with ad type "2" and then asks the interstitial manager to show. That
     * manager calls endWatchAd when the ad is displayed.
     */
    public static void showInterstitial(String adid, String stageid) {
        try {
            startWatchAd(adid, "2", stageid);
            MaxInterstitialAdManager.getInstance().showInterstitial(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAppOpen() {
    }

    /**
     * The placementId argument is not used; the rewarded manager's own readiness check decides the
     * result.
     */
    public static boolean hasVideo(String placementId) {

        try {
            return MaxRewardedAdManager.getInstance().isShowRewardedVideo();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Lazy and unsynchronized; meant to be called from one thread. The ad managers receive
     * instance directly, so getInstance must have run before initMax or any show call.
     */
    public static ADManager getInstance() {
        if (instance == null) {
            instance = new ADManager();
        }

        return instance;
    }


    public static void loadVideo() {
        try {
            MaxRewardedAdManager.getInstance().loadRewardedVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadInterstitial() {
        try {
            MaxInterstitialAdManager.getInstance().loadInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void hideBanner() {
        System.out.println("adservice hideBanner ");
        try {
            MaxBannerManager.getInstance().hideBanner(instance);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The context is stored first because each manager's init reads it back through getMainActive.
     * Any exception stops the remaining inits and is only logged.
     */
    public void initMax(Context mainActive) {
        try {
            this.mainActive = mainActive;
            MaxRewardedAdManager.getInstance().initRewardedAd(instance);
            MaxInterstitialAdManager.getInstance().initInterstitialAd(instance);
            MaxBannerManager.getInstance().initBannerAd(instance);


            // When UtilManager.isDebug is set, the mediation debugger is opened on the stored
            // context after the ad units are created.
            if (UtilManager.isDebug) {
                AppLovinSdk.getInstance(this.mainActive).showMediationDebugger();
            }
        } catch (Exception e) {
            Log.e("initMaxManager error", e.getMessage());
        }
    }

    public void setMainActive(Context mainActive) {
        this.mainActive = mainActive;
    }

    /**
     * Created lazily from whatever context is stored at the first call. Before initMax or
     * setMainActive, that context is null.
     */
    public static FirebaseAnalytics getFireInstance() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(ADManager.getInstance().getMainActive());
        }
        return mFirebaseAnalytics;
    }


    /**
     * Any adtype other than "1" is counted as interstitial. The start time is in epoch
     * milliseconds and is read back by endWatchAd.
     */
    public static void startWatchAd(String adid, String adtype, String stageid) {
        START_AD_ID = adid;
        STAGE_ID = stageid;
        START_AD_TIME = System.currentTimeMillis();
        EasUserMng.dotUserAdd("total_ad_watch#1");
        if (adtype.equals("1")) {
            EasUserMng.dotUserAdd("total_ad_watch_incentive#1");
        } else {
            EasUserMng.dotUserAdd("total_ad_watch_interstitial#1");
        }
    }

    /**
     * The id and stage come from the last startWatchAd call, and only the ad type comes from the
     * caller.
     */
    public static void clickWatchAd(String adtype) {
        String adid = START_AD_ID;
        Map<String, Object> map = new HashMap();
        map.put("stage_id", STAGE_ID);
        map.put("ad_position", adid);
        map.put("ad_type", adtype);
        String jsonStr = new Gson().toJson(map);
        EasEventMng.dotAd("ad_tap", jsonStr);


    }

    public static void endWatchAd(String view_complete, String adtype) {
        String adid = START_AD_ID;
        // Whole seconds since startWatchAd, truncated. For example, a start 12,750 ms ago gives
        // 12. If startWatchAd never ran, START_AD_TIME is 0 and this becomes seconds since the
        // epoch.
        long duration = (System.currentTimeMillis() - START_AD_TIME) / 1000;
        // Only the exact string "Y" counts as complete; a null argument throws here.
        boolean isComplete = view_complete.equals("Y");
        Map<String, Object> map = new HashMap();
        map.put("stage_id", STAGE_ID);
        map.put("ad_position", adid);
        map.put("ad_type", adtype);
        map.put("view_complete", isComplete);
        map.put("ad_duration", duration);
        String jsonStr = new Gson().toJson(map);
        EasEventMng.dotAd("ad_end", jsonStr);


    }
}

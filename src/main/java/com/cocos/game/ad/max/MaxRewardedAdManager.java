/*
 * Wraps one AppLovin MAX rewarded ad for the game. initRewardedAd creates the ad for the activity,
 * registers this object as both its event listener and its revenue listener, and starts the first
 * load. The static helpers reach that ad through the shared instance: loadRewardedVideo and
 * isShowRewardedVideo query or reload it, and showRewardedVideo shows it on the UI thread. The
 * listener callbacks reload the ad after it is hidden or fails to display, and retry failed loads
 * with growing delays. They also report revenue to Firebase, Adjust and EasEventMng, and on reward
 * call back into the game's script. Until initRewardedAd has run, rewardedAd is null and every
 * helper does nothing.
 */
package com.cocos.game.ad.max;

import android.os.Bundle;
import android.os.Handler;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.cocos.game.AppActivity;
import com.cocos.game.ad.ADManager;
import com.cocos.game.event.EasEventMng;
import com.cocos.game.event.FirebaseManager;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MaxRewardedAdManager implements MaxRewardedAdListener, MaxAdRevenueListener
{
    /**
     * Shared instance, created lazily by getInstance. The static helpers and the retry runnable
     * read rewardedAd from it.
     */
    private static MaxRewardedAdManager instance = null;
    /**
     * Null until initRewardedAd succeeds. The static helpers check it, so calls made before
     * initialisation are silent no-ops.
     */
    private MaxRewardedAd rewardedAd;
    private static boolean isVideoClose = false, isVideoRewarded = false;
    /**
     * Number of consecutive load failures. onAdLoadFailed raises it to lengthen the retry delay,
     * and onAdLoaded resets it.
     */
    private int retryAttempt;
    /**
     * Posts the script call to the game thread through CocosHelper.runOnGameThread instead of
     * running it on the ad callback's thread. An exception thrown by evalString is printed and not
     * passed on.
     */
    public static void callRewardFunction(){
        String statement = "window.ADService.callRewardVideo();";
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CocosJavascriptJavaBridge.evalString(statement);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates the instance on its first call and never returns null afterwards, so the
     * getInstance() null checks in the helpers always pass.
     */
    public static MaxRewardedAdManager getInstance()
    {
        if(instance == null){
            instance = new MaxRewardedAdManager();
        }
        return instance;
    }

    /**
     * Returns whether an ad is loaded and ready. It returns false when the ad was never
     * initialised or when the check throws.
     */
    public static boolean isShowRewardedVideo() {
        boolean isLoad = false;
        try {
            if (MaxRewardedAdManager.getInstance() != null && MaxRewardedAdManager.getInstance().rewardedAd != null) {
                isLoad = MaxRewardedAdManager.getInstance().rewardedAd.isReady();
                System.out.println("jsonStr isLoad:" + isLoad);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLoad;
    }

    /**
     * Starts a load only when the ad is not already ready, so a loaded ad is not requested again.
     */
    public static void loadRewardedVideo() {
        try {
            if (MaxRewardedAdManager.getInstance() != null && MaxRewardedAdManager.getInstance().rewardedAd != null) {
                boolean isReady = MaxRewardedAdManager.getInstance().rewardedAd.isReady();
                if (!isReady) {
                    MaxRewardedAdManager.getInstance().rewardedAd.loadAd();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showRewardedVideo(ADManager adManager) {
        // The cast runs outside the try block, so getMainActive must return an AppActivity or this
        // method throws before anything is posted.
        AppActivity activity = (AppActivity) adManager.getMainActive();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (MaxRewardedAdManager.getInstance() != null
                            && MaxRewardedAdManager.getInstance().rewardedAd != null) {
                        boolean isReady = MaxRewardedAdManager.getInstance().rewardedAd.isReady();
                        // If the ad is not ready, the show is skipped without any callback to the
                        // caller. Callers can check isShowRewardedVideo first.
                        if (isReady) {
                            MaxRewardedAdManager.getInstance().rewardedAd.showAd(activity);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Both listeners are registered before loadAd, so the callbacks of the first load reach this
     * object. Calling this again replaces rewardedAd.
     */
    public void initRewardedAd(ADManager adManager)
    {
        try {
            // Retrieve the rewarded ad
            rewardedAd = MaxRewardedAd.getInstance("YOUR_AD_UNIT_ID", (AppActivity)(adManager.getMainActive()));
            rewardedAd.setListener(this);
            rewardedAd.setRevenueListener(this);
            // Load the first rewarded ad 然后加载一次广告
            rewardedAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClicked(MaxAd ad)
    {
        // The "1" argument matches the ad_type value that onAdDisplayed reports for this rewarded
        // format.
        ADManager.clickWatchAd("1");
    }

    /**
     * Reloads immediately with no backoff and leaves retryAttempt unchanged.
     */
    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error)
    {
        // Rewarded ad failed to display; load the next ad.
        rewardedAd.loadAd();
    }

    /**
     * Feeds the impression revenue into the Firebase eCPM tier counters, marks the watch as ended,
     * and sends an ad_ecpm event whose JSON holds the revenue, the ADManager start-ad and stage
     * ids, and ad type "1".
     */
    @Override
    public void onAdDisplayed(MaxAd ad)
    {
        //firebase广告收入打点,现在传的是美金
        FirebaseManager.caculateADecpm(ad.getRevenue(),"reward");
        ADManager.endWatchAd("Y","1");
        Map reParam = new HashMap();
        reParam.put("ads_value",ad.getRevenue());
        reParam.put("ad_position", ADManager.START_AD_ID);
        reParam.put("stage_id",ADManager.STAGE_ID);
        reParam.put("ad_type","1");
        EasEventMng.dotAd("ad_ecpm",new Gson().toJson(reParam));
    }

    /**
     * Preloading here means the next showRewardedVideo call can find a ready ad.
     */
    @Override
    public void onAdHidden(MaxAd ad)
    {

        // Rewarded ad is hidden. Pre-load the next ad
        rewardedAd.loadAd();
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error)
    {
        // Rewarded ad failed to load.
        // Retry with exponentially higher delays, up to a maximum delay (in this case 64 seconds).

        retryAttempt++;

        // The delay is 2^min(6, retryAttempt) seconds. The first failure waits 2000 ms, the third
        // waits 8000 ms, and the tenth uses min(6, 10) = 6.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        // new Handler() binds to the Looper of the thread that delivers this callback, so the
        // delayed retry runs on that same thread.
        new Handler().postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                // The load is skipped if the ad became ready during the delay, for example through
                // loadRewardedVideo.
                if( MaxRewardedAdManager.getInstance().rewardedAd != null ) {
                    boolean isReady = MaxRewardedAdManager.getInstance().rewardedAd.isReady();
                    if ( !isReady ) {
                        rewardedAd.loadAd();
                    }
                }
            }
        }, delayMillis );
    }

    @Override
    public void onAdLoaded(MaxAd ad)
    {
        System.out.println("jsontStrad re onAdLoaded :" + ad.getRevenue());
        // Rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
        // Reset retry attempt
        retryAttempt = 0;
    }

    /**
     * Reports the same impression revenue twice: to Adjust as ad revenue from the applovin_max_sdk
     * source, and to Firebase as an ad_impression event. Both carry the network, ad unit and USD
     * currency.
     */
    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Send ad revenue paid event
        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
        adjustAdRevenue.setRevenue(ad.getRevenue(), "USD");
        adjustAdRevenue.setAdRevenueNetwork(ad.getNetworkName());
        adjustAdRevenue.setAdRevenueUnit(ad.getAdUnitId());
        adjustAdRevenue.setAdRevenuePlacement(ad.getPlacement());
        Adjust.trackAdRevenue(adjustAdRevenue);
        // Send ad revenue paid event for Firebase Analytics
        double revenueValue =  ad.getRevenue();
        Bundle params = new Bundle();
        params.putString("ad_platform", "appLovin");
        params.putString("ad_source", ad.getNetworkName());
        params.putString("ad_format", ad.getFormat().getLabel());
        params.putString("ad_unit_name", ad.getAdUnitId());
        params.putDouble("value", revenueValue);
        params.putString("currency", "USD");
        ADManager.getFireInstance().logEvent("ad_impression", params);
    }
    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward)
    {
        // Closes the watch record and then asks the script side to grant the reward through
        // window.ADService.callRewardVideo.
        ADManager.endWatchAd("Y","1");

        callRewardFunction();
    }
}

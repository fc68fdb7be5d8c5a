/*
 * Loads and shows a rewarded video, then clicks it. The test checks the reward script sent to the
 * game, the tap, end, revenue and counter records, the Adjust and Firebase logs, and the stored
 * revenue total. It then makes the next load find no fill, so no video is ready, and checks that a
 * video is ready again once fill returns and 2 s of main-looper time pass.
 */
package com.cocos.game.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.cocos.game.AppHost;
import com.cocos.game.ad.max.MaxRewardedAdManager;
import com.cocos.game.util.DataMng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {
    @Test
    public void watchedVideoRewardsTheGameAndReportsTheAd() throws Exception {
        AppHost.start();
        ADManager.loadVideo();
        assertTrue(ADManager.hasVideo("shop"));
        ADManager.showVideo("shop_reward", "12");
        // The click is made by hand so that an ad_tap record is produced.
        MaxRewardedAdManager.getInstance().onAdClicked(new MaxAd("YOUR_AD_UNIT_ID", MaxAdFormat.REWARDED));

        // The whole script is compared, so the exact text sent to the game is fixed.
        assertEquals("window.ADService.callRewardVideo();", AppHost.awaitLog("CocosJS", "callRewardVideo"));
        JSONObject tap = AppHost.awaitRecord("ad_tap").getJSONObject("props");
        assertEquals("shop_reward", tap.getString("ad_position"));
        assertEquals(12, tap.getInt("stage_id"));
        JSONObject end = AppHost.awaitRecord("ad_end").getJSONObject("props");
        assertTrue(end.getBoolean("view_complete"));
        assertEquals("1", end.getString("ad_type"));
        JSONObject ecpm = AppHost.awaitRecord("ad_ecpm").getJSONObject("props");
        // The revenue reported for this ad is 0.002.
        assertEquals(0.002, ecpm.getDouble("ads_value"), 1e-9);
        JSONObject counters = AppHost.awaitRecord("total_ad_watch_incentive").getJSONObject("props");
        assertEquals(1, counters.getInt("total_ad_watch"));
        assertTrue(AppHost.awaitLog("Adjust", "trackAdRevenue").startsWith("trackAdRevenue applovin_max_sdk 0.002 USD"));
        assertTrue(AppHost.awaitLog("Firebase", "ad_impression").contains("value=0.002"));
        // The stored running total is compared as a string, so its formatting is fixed too.
        assertEquals("0.0025", DataMng.getInstance().getData("Total_Ads_Revenue_001", "0"));
        assertTrue(ADManager.hasVideo("shop"));

        AppLovinSdk.noFill = true;
        ADManager.showVideo("shop_reward", "13");
        // With no fill, the reload after this show fails, so nothing is ready.
        assertFalse(ADManager.hasVideo("shop"));
        AppLovinSdk.noFill = false;
        // Running 2 s of main-looper time runs any reload the app posted with a delay in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ADManager.hasVideo("shop"));
    }
}

/*
 * Loads and shows one interstitial. The view must be reported as ad_end, ad_ecpm and a watch
 * counter, and passed to Adjust and Firebase. The ad must be ready again afterwards.
 */
package com.cocos.game.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.game.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    @Test
    public void shownInterstitialIsReportedAndReloaded() throws Exception {
        AppHost.start();
        ADManager.loadInterstitial();
        assertTrue(ADManager.isWatchInterstitial("level_end"));
        // The second argument is reported back as stage_id 3.
        ADManager.showInterstitial("level_end", "3");

        JSONObject end = AppHost.awaitRecord("ad_end").getJSONObject("props");
        // Interstitial records use ad_type "2".
        assertEquals("2", end.getString("ad_type"));
        assertEquals(3, end.getInt("stage_id"));
        JSONObject ecpm = AppHost.awaitRecord("ad_ecpm").getJSONObject("props");
        assertEquals("2", ecpm.getString("ad_type"));
        assertEquals("level_end", ecpm.getString("ad_position"));
        // One view so far, so the counter reads 1.
        assertEquals(1, AppHost.awaitRecord("total_ad_watch_interstitial").getJSONObject("props").getInt("total_ad_watch"));
        assertTrue(AppHost.awaitLog("Adjust", "trackAdRevenue").contains("0.002 USD"));
        assertTrue(AppHost.awaitLog("Firebase", "ad_impression").contains("ad_format=INTER"));
        // The app reloads after showing, so an interstitial is ready again.
        assertTrue(ADManager.isWatchInterstitial("level_end"));
    }
}

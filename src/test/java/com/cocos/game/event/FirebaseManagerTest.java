/*
 * Checks which Total_Ads_Revenue tier events FirebaseManager.caculateADecpm logs and what running
 * total DataMng keeps per tier. Totals carry over from one call to the next, so the order of the
 * calls matters.
 */
package com.cocos.game.event;

import static org.junit.Assert.assertEquals;

import com.cocos.game.AppHost;
import com.cocos.game.util.DataMng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseManagerTest {
    @Test
    public void revenueTiersFireByThresholdAndCarrySmallTotals() throws Exception {
        AppHost.start();
        // A revenue of 0.05 fires tier 001 five times, tier 002 twice and tiers 003 to 005 once
        // each, and holds 0.0505 toward tier 010.
        FirebaseManager.caculateADecpm(0.05, "reward");
        assertEquals(5, count("Total_Ads_Revenue_001"));
        assertEquals(2, count("Total_Ads_Revenue_002"));
        assertEquals(1, count("Total_Ads_Revenue_003"));
        assertEquals(1, count("Total_Ads_Revenue_004"));
        assertEquals(1, count("Total_Ads_Revenue_005"));
        assertEquals(0, count("Total_Ads_Revenue_010"));
        assertEquals("0.0505", DataMng.getInstance().getData("Total_Ads_Revenue_010", "0"));

        // Repeating it crosses the 010 threshold: one event is logged and that tier's total resets
        // to 0.0.
        FirebaseManager.caculateADecpm(0.05, "reward");
        assertEquals(1, count("Total_Ads_Revenue_010"));
        assertEquals("0.0", DataMng.getInstance().getData("Total_Ads_Revenue_010", "0"));
        assertEquals("0.101", DataMng.getInstance().getData("Total_Ads_Revenue_050", "0"));

        // Banner revenue feeds the same tiers: the 001 count rises from 5 to 10.
        FirebaseManager.caculateADecpm(0.005, "banner");
        assertEquals(10, count("Total_Ads_Revenue_001"));
        assertEquals("0.0055", DataMng.getInstance().getData("Total_Ads_Revenue_001", "0"));
        // The next banner revenue fires 001 once more and resets its total.
        FirebaseManager.caculateADecpm(0.005, "banner");
        assertEquals(11, count("Total_Ads_Revenue_001"));
        assertEquals("0.0", DataMng.getInstance().getData("Total_Ads_Revenue_001", "0"));
    }

    /**
     * The trailing space keeps an event name from matching a longer name that starts with it.
     */
    private static long count(String event) {
        return AppHost.logs("Firebase").stream().filter(line -> line.startsWith(event + " ")).count();
    }
}

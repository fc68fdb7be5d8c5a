/*
 * Checks that AdjustManager tracks a plain event with no parameters, whatever its second argument,
 * and a level event with its value as level_complete, as seen in the Adjust log.
 */
package com.cocos.game.event;

import static org.junit.Assert.assertEquals;

import com.cocos.game.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdjustManagerTest {
    @Test
    public void eventsAndLevelEventsAreTrackedByAdjust() throws Exception {
        AppHost.start();
        AdjustManager.putEvent("abc123", "ignored");
        AdjustManager.putLevelEvent("lvl456", "12");
        // Entries are read by index, so the two calls must stay in this order.
        assertEquals("trackEvent abc123 {}", AppHost.logs("Adjust").get(0));
        assertEquals("trackEvent lvl456 {level_complete=12}", AppHost.logs("Adjust").get(1));
    }
}

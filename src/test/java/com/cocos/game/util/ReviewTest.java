/*
 * Checks that the game receives callbackRateApi whether the review flow is shown or refused, and
 * that a refused flow shows nothing.
 */
package com.cocos.game.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.cocos.game.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    @Test
    public void gameIsToldWhetherTheReviewFlowRunsOrIsRefused() throws Exception {
        AppHost.start();
        ReviewManager.showReview();
        assertEquals("review flow shown over AppActivity", AppHost.logs("Review").get(0));
        assertEquals("window.NativeUtils.callbackRateApi();", AppHost.awaitLog("CocosJS", "callbackRateApi"));

        // With the Play Store package gone, the second request is refused.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.android.vending");
        ReviewManager.showReview();
        // Waits for the second callbackRateApi, then checks that no second review was logged.
        AppHost.await(() -> AppHost.logs("CocosJS").stream().filter(l -> l.contains("callbackRateApi")).count() == 2,
                "the game told after a refused review");
        assertEquals(1, AppHost.logs("Review").size());
    }
}

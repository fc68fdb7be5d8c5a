/*
 * Starts the app once and checks that every part is running: rewarded and interstitial ads are
 * ready, the banner is attached, the data sender is initialized, and billing is ready. One review
 * request must produce exactly one line under the "Review" tag.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.cocos.game.ad.max.MaxInterstitialAdManager;
import com.cocos.game.ad.max.MaxRewardedAdManager;
import com.cocos.game.util.ReviewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import billing.BillingManager;
import datareport.DataSender;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startSetsEveryPartGoing() throws Exception {
        AppActivity activity = AppHost.start().get();

        assertTrue(MaxRewardedAdManager.isShowRewardedVideo());
        assertTrue(MaxInterstitialAdManager.hasInterstitial());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is expected to be the last child added to the content view.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof MaxAdView);
        assertTrue(DataSender.getInstance().isInitialized());
        assertTrue(BillingManager.getInstance().isReady());
        ReviewManager.showReview();
        assertEquals(1, AppHost.logs("Review").size());
    }
}

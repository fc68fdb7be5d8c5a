/*
 * Checks that checkAdsOrder tells the game about no-ads only after the no-ads sku has been bought.
 * Having no purchase, or only a coin pack, sends nothing.
 */
package com.cocos.game.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cocos.game.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoAdsHistoryTest {
    @Test
    public void noAdsIsRestoredOnlyWhenItIsInThePurchaseHistory() throws Exception {
        Activity activity = AppHost.start().get();
        AppHost.awaitLog("CocosJS", "callProductList");
        PurchaseMng.checkAdsOrder("MAIN");
        AppHost.buyOutsideTheApp(activity, "super.1000coins.0199");
        PurchaseMng.checkAdsOrder("MAIN");
        // A fixed wait and then a pass of the main thread give any late reply time to arrive
        // before the count of zero is checked.
        Thread.sleep(1000);
        AppHost.await(() -> true, "the main thread");
        assertEquals(0, AppHost.logs("CocosJS").stream().filter(s -> s.contains("callOrderNoAdsFunc")).count());

        AppHost.buyOutsideTheApp(activity, "super.noads.0599");
        PurchaseMng.checkAdsOrder("MAIN");
        assertEquals("window.PayService.callOrderNoAdsFunc();", AppHost.awaitLog("CocosJS", "callOrderNoAdsFunc"));
    }
}

/*
 * Checks that consumeOrder consumes a coin pack bought outside the game and passes its sku to the
 * game.
 */
package com.cocos.game.pay;

import android.app.Activity;

import com.cocos.game.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsumeOrderTest {
    @Test
    public void ownedCoinsAreConsumedAndTheGameTold() throws Exception {
        Activity activity = AppHost.start().get();
        // The product list script is awaited first, so the purchase is made only after products
        // have reached the game.
        AppHost.awaitLog("CocosJS", "callProductList");
        AppHost.buyOutsideTheApp(activity, "super.1000coins.0199");
        PurchaseMng.consumeOrder("MAIN");
        AppHost.awaitLog("CocosJS", "window.PayService.callOrderConsumeFunc(\"super.1000coins.0199\");");
    }
}

/*
 * Checks that without the Play Store package, billing never becomes ready and a purchase is
 * answered with payStatus 8 and an init-failure error code.
 */
package com.cocos.game.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.cocos.game.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import billing.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class BillingUnavailableTest {
    @Test
    public void withoutThePlayStoreABuyIsAnsweredAsNotReady() throws Exception {
        AppHost.device();
        // The package is removed before AppHost.start(), so billing starts with no store to
        // connect to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.android.vending");
        AppHost.start();
        assertEquals(false, BillingManager.getInstance().isReady());

        PurchaseMng.payGoods("super.noads.0599");
        // The status is the JSON argument of the callPayUpdStatusFunc script sent to the game.
        JSONObject status = AppHost.argument(AppHost.awaitLog("CocosJS", "callPayUpdStatusFunc"));
        assertEquals("8", status.getString("payStatus"));
        assertEquals("SDK init fail or SDK is initing!", status.getString("errorCode"));
    }
}

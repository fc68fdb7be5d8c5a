package com.cocos.game.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.cocos.game.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import billing.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class NoAdsHistoryTest {
    @Test
    public void noAdsIsRestoredOnlyWhenItIsInThePurchaseHistory() throws Exception {
        Activity activity = AppHost.start().get();
        AppHost.awaitLog("CocosJS", "callProductList");
        PurchaseMng.checkAdsOrder("MAIN");
        buyOutsideTheApp(activity, "super.1000coins.0199");
        PurchaseMng.checkAdsOrder("MAIN");
        Thread.sleep(1000);
        AppHost.await(() -> true, "the main thread");
        assertEquals(0, AppHost.logs("CocosJS").stream().filter(s -> s.contains("callOrderNoAdsFunc")).count());

        buyOutsideTheApp(activity, "super.noads.0599");
        PurchaseMng.checkAdsOrder("MAIN");
        assertEquals("window.PayService.callOrderNoAdsFunc();", AppHost.awaitLog("CocosJS", "callOrderNoAdsFunc"));
    }

    /** A purchase the player made on another install: paid by this test's own call. */
    static void buyOutsideTheApp(Activity activity, String sku) {
        BillingClient.markPaid(sku);
        BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener((r, p) -> { }).build()
                .launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(List.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(BillingManager.getInstance().getProductDetails(sku)).build())).build());
    }
}

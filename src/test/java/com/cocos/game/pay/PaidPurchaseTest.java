/*
 * Follows a paid coin purchase from start to finish: the success status the game receives, the
 * consume and verify scripts, and the delivery and submit requests sent to the billing server. All
 * of them are tied together by one order id.
 */
package com.cocos.game.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.cocos.game.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaidPurchaseTest {
    @Test
    public void paidPurchaseIsReportedDeliveredVerifiedAndConsumed() throws Exception {
        AppHost.start();
        AppHost.awaitLog("CocosJS", "callProductList");
        // Marking the sku paid lets the purchase succeed; without this mark, PurchaseRefusedTest
        // shows that the same flow ends as a cancel.
        BillingClient.markPaid("super.1000coins.0199");
        PurchaseMng.payGoods("super.1000coins.0199");

        // payStatus 3 marks success, and its orderId must be repeated by both server requests
        // below.
        JSONObject status = AppHost.argument(AppHost.awaitLog("CocosJS", "\"payStatus\":\"3\""));
        assertEquals("super.1000coins.0199", status.getString("skuCode"));
        assertEquals("success", status.getString("errorCode"));
        String orderId = status.getString("orderId");
        assertTrue(orderId, orderId.startsWith("GPA."));

        AppHost.awaitLog("CocosJS", "window.PayService.callOrderConsumeFunc(\"super.1000coins.0199\");");
        JSONObject verified = AppHost.argument(AppHost.awaitLog("CocosJS", "callOrderVerifySuccFunc"));
        assertEquals("super.1000coins.0199", verified.getString("skuCode"));
        // The verify script carries orderType 0 for this coin sku.
        assertEquals("0", verified.getString("orderType"));

        // The first billing request whose path ends in deliveryStatus must report status 1 for the
        // same order and this app's package.
        JSONObject delivery = AppHost.server.billingRequests.stream()
                .filter(r -> r.optString("path").endsWith("/deliveryStatus")).findFirst().get();
        assertEquals(orderId, delivery.getString("orderId"));
        assertEquals(1, delivery.getInt("status"));
        assertEquals("com.cocos.game", delivery.getString("packageName"));
        JSONObject submit = AppHost.server.billingRequests.stream()
                .filter(r -> r.optString("path").equals("/iap/purchase/google/submit")).findFirst().get();
        assertEquals("super.1000coins.0199", submit.getString("productId"));
        // The price is sent as the same text the product list shows, $1.99.
        assertEquals("$1.99", submit.getString("price"));
        assertEquals(orderId, submit.getString("orderId"));
    }
}

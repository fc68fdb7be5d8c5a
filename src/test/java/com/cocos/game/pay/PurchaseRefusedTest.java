/*
 * Runs purchases that are refused or turned aside and checks the path each one takes. An unpaid
 * buy is cancelled and an unknown sku is rejected. An empty or other-prefixed sku sends nothing,
 * and an already owned no-ads ends up consumed with no status sent.
 */
package com.cocos.game.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cocos.game.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRefusedTest {
    @Test
    public void unpaidUnknownEmptyAndOwnedPurchasesTakeTheirOwnPaths() throws Exception {
        Activity activity = AppHost.start().get();
        AppHost.awaitLog("CocosJS", "callProductList");

        // Without markPaid, the purchase ends as payStatus 2 with cancel.
        PurchaseMng.payGoods("super.noads.0599");
        JSONObject cancel = AppHost.argument(AppHost.awaitLog("CocosJS", "\"payStatus\":\"2\""));
        assertEquals("super.noads.0599", cancel.getString("skuCode"));
        assertEquals("cancel", cancel.getString("errorCode"));

        // A sku that is missing from the product list gets payStatus 8.
        PurchaseMng.payGoods("super.unknown.0099");
        JSONObject unknown = AppHost.argument(AppHost.awaitLog("CocosJS", "\"payStatus\":\"8\""));
        assertEquals("This skuid was't seted when sdk init!", unknown.getString("errorCode"));

        // Neither call may send a status, because the final count of two depends on that.
        PurchaseMng.payGoods("");
        PurchaseMng.payGoods("other.0099");

        AppHost.buyOutsideTheApp(activity, "super.noads.0599");
        // A second client, used only to query what the store still holds.
        BillingClient store = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener((r, p) -> { }).build();
        PurchaseMng.payGoods("super.noads.0599");
        // Holds ? until a query answers, and after that the number of purchases found.
        List<Object> owned = new ArrayList<>(List.of("?"));
        // Polls until the store reports no purchases, which means the owned no-ads was consumed.
        AppHost.await(() -> {
            store.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                    (r, purchases) -> owned.set(0, purchases.size()));
            return Integer.valueOf(0).equals(owned.get(0));
        }, "owned no-ads purchase consumed");
        assertEquals(2, AppHost.logs("CocosJS").stream().filter(s -> s.contains("callPayUpdStatusFunc")).count());
    }
}

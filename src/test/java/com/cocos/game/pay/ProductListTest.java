/*
 * Checks that the product list script sent to the game holds both skus with their prices.
 */
package com.cocos.game.pay;

import static org.junit.Assert.assertEquals;

import com.cocos.game.AppHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest {
    @Test
    public void productsOnSaleReachTheGameWithTheirPrices() throws Exception {
        AppHost.start();
        String script = AppHost.awaitLog("CocosJS", "window.PayService.callProductList(");
        // The list is the JSON between ( ' and the last ' ); for example, callProductList('[...]')
        // yields [...].
        JSONArray products = new JSONArray(script.substring(script.indexOf("('") + 2, script.lastIndexOf("')")));
        assertEquals(2, products.length());
        for (int i = 0; i < products.length(); i++) {
            String sku = products.getJSONObject(i).getString("skuCode");
            // The no-ads sku costs $5.99, and the other sku costs $1.99.
            assertEquals(sku.equals("super.noads.0599") ? "$5.99" : "$1.99", products.getJSONObject(i).getString("price"));
        }
    }
}

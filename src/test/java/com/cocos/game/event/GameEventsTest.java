/*
 * Sends every EasEventMng event with one shared payload and checks the props the server records
 * for each. Flags written as Y or N must arrive as booleans, and some events leave out fields the
 * payload holds. An ad_end with a non-numeric duration must not be recorded at all.
 */
package com.cocos.game.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cocos.game.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameEventsTest {
    /**
     * Numbers carry fractions and flags are strings, so the asserts show how each field is typed;
     * is_pay_user is a lower-case y, which the lucky_draw assert expects to read as false.
     */
    private static final String PAYLOAD = "{\"stage_id\":5.9,\"ad_type\":\"1\",\"ad_duration\":15.9,\"trade_id\":\"t-1\","
            + "\"item_price\":4.99,\"order_id\":\"o-1\",\"is_success\":\"Y\",\"current_coin\":30,\"content\":\"hi\","
            + "\"comment_type\":5,\"bug_content\":\"crash\",\"skin_id\":2,\"is_pay_user\":\"y\",\"cost_total\":1.5,"
            + "\"photo_id\":3,\"total_car\":4,\"rounds\":2,\"is_popup\":\"Y\",\"in_game\":\"N\",\"current_points\":12.5,"
            + "\"chest_type\":\"gold\",\"double_ads\":\"Y\",\"daily_task_id\":6,\"resource_name\":\"coin\",\"change_num\":-3.7,"
            + "\"is_first_rank\":\"Y\",\"pop_pack_id\":8,\"end_type\":\"win\"}";

    @Test
    public void everyGameEventReachesTheServerTyped() throws Exception {
        AppHost.start();
        EasEventMng.dotAd("ad_show", PAYLOAD);
        // The duration cannot be read as a number; the last assert expects no ad_end record at
        // all.
        EasEventMng.dotAd("ad_end", "{\"ad_duration\":\"abc\"}");
        // The second argument arrives as a from property that holds only main.
        EasEventMng.dotEvent("shop_open", "from-main");
        EasEventMng.dotResourceChange("resource_change", PAYLOAD);
        EasEventMng.dotPay("pay_start", PAYLOAD);
        EasEventMng.dotPay("pay_result", PAYLOAD);
        EasEventMng.dotLogin("login", PAYLOAD);
        EasEventMng.dotFeedback("feedback", PAYLOAD);
        EasEventMng.dotRate("rate", PAYLOAD);
        EasEventMng.dotError("error", PAYLOAD);
        EasEventMng.dotSkin("skin_get", PAYLOAD);
        EasEventMng.dotLucky("lucky_draw", PAYLOAD);
        EasEventMng.dotEditInfo("edit_info", PAYLOAD);
        EasEventMng.dotCartShooping("cart_shopping", PAYLOAD);
        EasEventMng.dotEndlessTreasure("endless_treasure", PAYLOAD);
        EasEventMng.dotAppEnd("app_end", PAYLOAD);
        EasEventMng.dotChest("chest_open", PAYLOAD);
        EasEventMng.dotDaily("daily_task", PAYLOAD);
        EasEventMng.dotLevel("level_end", PAYLOAD);
        EasEventMng.dotStarRush("star_rush", PAYLOAD);
        EasEventMng.dotSoda("soda_pack", PAYLOAD);

        JSONObject ad = props("ad_show");
        // stage_id 5.9 is read back as 5, and ad_show leaves out ad_duration even though the
        // payload has it.
        assertEquals(5, ad.getInt("stage_id"));
        assertFalse(ad.has("ad_duration"));
        assertEquals("main", props("shop_open").getString("from"));
        assertEquals(-3, props("resource_change").getInt("change_num"));
        // pay_start records no order_id although the payload has one; pay_result below is checked
        // for price, success and coins instead.
        assertFalse(props("pay_start").has("order_id"));
        JSONObject pay = props("pay_result");
        assertEquals(4.99, pay.getDouble("item_price"), 1e-9);
        // Y must arrive as a real boolean, because org.json's getBoolean accepts only a boolean or
        // the text true or false.
        assertTrue(pay.getBoolean("is_success"));
        assertEquals(30, pay.getInt("current_coin"));
        assertEquals(30, props("login").getInt("current_coin"));
        assertEquals("hi", props("feedback").getString("content"));
        assertEquals(5, props("rate").getInt("comment_type"));
        assertEquals("crash", props("error").getString("bug_content"));
        assertEquals(2, props("skin_get").getInt("skin_id"));
        JSONObject lucky = props("lucky_draw");
        // Lower-case y reads as false, so in the cases shown only upper-case Y counts as true.
        assertFalse(lucky.getBoolean("is_pay_user"));
        assertEquals(1.5, lucky.getDouble("cost_total"), 0);
        assertEquals(3, props("edit_info").getInt("photo_id"));
        assertEquals(4, props("cart_shopping").getInt("total_car"));
        assertTrue(props("endless_treasure").getBoolean("is_popup"));
        JSONObject appEnd = props("app_end");
        assertFalse(appEnd.getBoolean("in_game"));
        assertEquals(12.5, appEnd.getDouble("current_points"), 0);
        assertTrue(props("chest_open").getBoolean("double_ads"));
        assertEquals(6, props("daily_task").getInt("daily_task_id"));
        assertEquals("win", props("level_end").getString("end_type"));
        assertTrue(props("star_rush").getBoolean("is_first_rank"));
        assertEquals(8, props("soda_pack").getInt("pop_pack_id"));
        // ad_end is searched for by __event_name among every event the server holds, to confirm
        // the invalid duration left it unrecorded.
        assertFalse(AppHost.server.events.stream().anyMatch(e -> "ad_end".equals(e.optString("__event_name"))));
    }

    /**
     * Returns the props object of the record that AppHost.awaitRecord gives for this event name.
     */
    private static JSONObject props(String event) throws Exception {
        return AppHost.awaitRecord(event).getJSONObject("props");
    }
}

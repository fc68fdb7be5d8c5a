/*
 * Sends user property updates, a first login and a logout through EasUserMng and UtilManager. It
 * then checks what the server records for each and which scripts the game is sent.
 */
package com.cocos.game.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.cocos.game.AppHost;
import com.cocos.game.util.UtilManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserPropertiesTest {
    @Test
    public void userPropertiesFirstLoginAndLogoutReachTheServer() throws Exception {
        Adjust.adid = "adjust-device-2";
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Google Ads";
        attribution.campaign = "Summer_Purchase_US";
        attribution.adgroup = "group-1";
        Adjust.attribution = attribution;
        AppHost.start();

        // Add entries sum: 5 and 7 are recorded as a coins_spent of 12.
        EasUserMng.dotUserAdd("coins_spent#5");
        EasUserMng.dotUserAdd("coins_spent#7");
        // The text after # is the value, and Y is recorded as boolean true.
        EasUserMng.dotUserSet("is_vip#Y");
        EasUserMng.dotUserSetOnce("install_store#google");
        // This entry has two # separators; the test expects it to add no broken property.
        EasUserMng.dotUserSetOnce("broken#value#extra");
        // The first-login props come from the attribution set above: network, campaign, adgroup
        // sent as ad_group, and the adid sent as adjust_id.
        EasUserMng.dotUserFirstLogin("adjustsdk_init", "");
        // Logout must record a positive last_login_time and send callBackLogout to the game.
        UtilManager.dotLogout();

        assertEquals(12, AppHost.awaitRecord("coins_spent").getJSONObject("props").getInt("coins_spent"));
        assertTrue(AppHost.awaitRecord("is_vip").getJSONObject("props").getBoolean("is_vip"));
        JSONObject once = AppHost.awaitRecord("first_login_time").getJSONObject("props");
        assertEquals("Google Ads", once.getString("network"));
        assertEquals("Summer_Purchase_US", once.getString("campaign"));
        assertEquals("group-1", once.getString("ad_group"));
        assertEquals("adjust-device-2", once.getString("adjust_id"));
        assertEquals("google", AppHost.awaitRecord("install_store").getJSONObject("props").getString("install_store"));
        assertFalse(once.has("broken"));
        assertTrue(AppHost.awaitRecord("last_login_time").getJSONObject("props").getLong("last_login_time") > 0);
        AppHost.awaitLog("CocosJS", "window.NativeUtils.callbackInitABTestInfo();");
        AppHost.awaitLog("CocosJS", "window.NativeUtils.callbackCompaign();");
        AppHost.awaitLog("CocosJS", "window.EASDotService.callBackLogout();");
    }
}

/*
 * Checks that a first login is still reported when the Adjust attribution names the Unattributed
 * network: the network is sent as fb and no campaign is sent.
 */
package com.cocos.game.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.cocos.game.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnattributedFirstLoginTest {
    @Test
    public void unattributedInstallWithoutReferrerStillReportsFirstLogin() throws Exception {
        // The attribution is placed on Adjust before AppHost.start(), so it is already set when
        // the app starts.
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Unattributed";
        Adjust.attribution = attribution;
        AppHost.start();

        EasUserMng.dotUserFirstLogin("adjustsdk_init", "");
        JSONObject once = AppHost.awaitRecord("first_login_time").getJSONObject("props");
        assertEquals("fb", once.getString("network"));
        assertFalse(once.has("campaign"));
    }
}

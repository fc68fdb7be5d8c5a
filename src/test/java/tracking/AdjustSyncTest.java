/*
 * Checks that a non-organic Adjust attribution reaches AppHost.server exactly once: the stub's
 * static adid and attribution are set, the app is started under Robolectric, the test waits for
 * the IS_EVEN_ADJST_FIRST preference to turn true, then reads the record carrying __network_name
 * and checks its network and tracker names.
 */
package tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.cocos.game.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class AdjustSyncTest {
    @Test
    public void nonOrganicAttributionIsReportedOnceAsSetOnceProperties() throws Exception {
        Adjust.adid = "adjust-device-1";
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Facebook Installs";
        attribution.trackerName = "fb_spring";
        Adjust.attribution = attribution;
        AppHost.start();

        AppHost.await(() -> PrefsHelper.getStore().getBoolean("IS_EVEN_ADJST_FIRST", false), "attribution sent", 60);
        JSONObject props = AppHost.awaitRecord("__network_name").getJSONObject("props");
        assertEquals("Facebook Installs", props.getString("__network_name"));
        assertEquals("fb_spring", props.getString("eas_tracker_name"));
        // The pause lets any repeated send arrive before the test counts the users that have
        // __network_name.
        Thread.sleep(3000);
        assertTrue(AppHost.server.users.stream().filter(u -> u.optJSONObject("props").has("__network_name")).count() == 1);
    }
}

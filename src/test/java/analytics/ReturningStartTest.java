/*
 * Fills the preferences with a device id, a first start time, two region values and today's
 * first-every-day mark before launch, with the database cache turned off. The launch record must
 * report those stored values instead of new ones.
 */
package analytics;

import static org.junit.Assert.assertEquals;

import com.cocos.game.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cache.Storage;
import app.net.ServerClock;

@RunWith(RobolectricTestRunner.class)
public class ReturningStartTest {
    @Test
    public void returningStartKeepsStoredDeviceIdFirstStartAndRegionWithTheDatabaseCacheDisabled() throws Exception {
        Storage prefs = Storage.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("__did", "stored-device");
        prefs.putLong("__first_start_time_game_app", 1700000000L);
        prefs.putString("geo_cty", "DE");
        // This key holds a different region from "geo_cty", and the launch must report "DE", so
        // the test also fixes which of the two wins.
        prefs.putString("__reg_reo_count", "GB");
        // Today's server date is stored as an 8-digit yyyyMMdd number.
        prefs.putInt("first_every_day__reg", Integer.parseInt(ServerClock.getInstance().formatServerTime("yyyyMMdd")));
        SdkConfig.dbCacheDisabled = true;
        AppHost.start();

        JSONObject launch = AppHost.awaitRecord("launch");
        assertEquals("stored-device", launch.getString("__did"));
        assertEquals("DE", launch.getString("__reg"));
        assertEquals(1700000000L, launch.getLong("__first_start_time"));
    }
}

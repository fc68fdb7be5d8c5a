/*
 * Checks the records a first start sends for game_app: launch, an activation day count of 1,
 * version 1.0.0 with region GB, and a first start time in seconds that is also stored in
 * preferences. It also checks that a config listener registered before start receives data
 * carrying the app's fid and appid.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.game.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.net.PrefsHelper;
import app.net.ServerClock;
import tracking.ConfigDispatcher;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {
    @Test
    public void firstLaunchReportsLaunchActivationFirstStartAndVersionAndTellsConfigListeners() throws Exception {
        List<JSONObject> told = Collections.synchronizedList(new ArrayList<>());
        // Registered before start so that the first config delivery reaches it.
        ConfigDispatcher.registConfingChanedListener("ucc", (data, appId) -> told.add(data));
        AppHost.start();

        assertEquals("launch", AppHost.awaitRecord("launch").getString("__event_name"));
        assertEquals(1, AppHost.awaitRecord("__activite_days").getJSONObject("props").getInt("__activite_days"));
        JSONObject once = AppHost.awaitRecord("__first_version").getJSONObject("props");
        assertEquals("1.0.0", once.getString("__first_version"));
        assertEquals("GB", once.getString("__reg"));
        long firstStart = AppHost.awaitRecord("__first_start_time").getJSONObject("props").getLong("__first_start_time");
        // __first_start_time is in seconds, hence currentTimeMillis / 1000, and must fall within a
        // minute of now.
        assertTrue(Math.abs(firstStart - System.currentTimeMillis() / 1000) < 60);
        // The preference key carries the app id as a suffix, as does first_every_day_game_app
        // below.
        assertEquals(firstStart, PrefsHelper.getStore().getLong("__first_start_time_game_app", 0));
        assertEquals(Integer.parseInt(ServerClock.getInstance().formatServerTime("yyyyMMdd")),
                PrefsHelper.getStore().getInt("first_every_day_game_app"));

        // Config reaches the listener asynchronously, so the test waits before reading told.
        AppHost.await(() -> !told.isEmpty(), "config listener");
        assertEquals(AppSettings.getInstance("game_app").fid, told.get(0).getString("__fid"));
        assertEquals("game_app", told.get(0).getString("appid"));
    }
}

/*
 * Checks what AppHost.start sets up for identity under a zh-Hant-TW locale: a server clock within
 * 2 s of device time, a 32-character device id kept in preferences and in the database cache, a
 * fid per app id that is carried on the launch record, and a region with its daily marker.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.LocaleList;

import com.cocos.game.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.DbCache;
import app.net.PrefsHelper;
import app.net.ServerClock;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsIdentityTest {
    @Test
    public void startGetsDeviceIdFidRegionLanguageAndServerTime() throws Exception {
        // Set before start so that the language read during start is Traditional Chinese, which
        // the launch record must carry as "tw".
        LocaleList.setDefault(LocaleList.forLanguageTags("zh-Hant-TW"));
        AppHost.start();
        AppHost.await(() -> ServerClock.getInstance().synced, "clock sync");
        assertTrue(Math.abs(ServerClock.getInstance().getTimeMillis() - System.currentTimeMillis()) < 2000);

        String did = SdkConfig.getInstance().deviceId;
        assertEquals(32, did.length());
        assertEquals(did, PrefsHelper.getStore().getString("__did"));
        // Awaited rather than asserted, because the database cache may be filled after start
        // returns.
        AppHost.await(() -> did.equals(DbCache.getCached("__did")), "device id in the database cache");

        AppHost.await(() -> PrefsHelper.getStore().getString("__fid_game_app") != null, "fid");
        String fid = PrefsHelper.getStore().getString("__fid_game_app");
        assertEquals(fid, AppSettings.getInstance("game_app").fid);
        JSONObject launch = AppHost.awaitRecord("launch");
        assertEquals(fid, launch.getString("__fid"));
        assertEquals("tw", launch.getString("__language"));

        // Region is set asynchronously and must end as "GB" even though the locale says TW.
        AppHost.await(() -> "GB".equals(SdkConfig.getInstance().region), "region");
        assertEquals("GB", PrefsHelper.getStore().getString("__reg_reo_count"));
        // The daily marker is the server date as an eight-digit yyyyMMdd int.
        assertEquals(Integer.parseInt(ServerClock.getInstance().formatServerTime("yyyyMMdd")),
                PrefsHelper.getStore().getInt("first_every_day__reg"));
    }
}

/*
 * Checks that the server strategy sets the batch size, the upload gap (also kept in preferences)
 * and the disabled event list. It also checks that a disabled event never reaches the server while
 * the others do, and that a config listener added after start is still told on a later config
 * request.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cocos.game.AppHost;
import com.cocos.game.event.EasEventMng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.net.PrefsHelper;
import datareport.DataSender;
import tracking.ConfigDispatcher;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    @Test
    public void serverStrategySetsBatchGapAndDisabledEventsAndALateListenerIsTold() throws Exception {
        AppHost.device();
        // These strategy keys should become a batch size of 2, a 600 s gap, and two disabled event
        // names.
        AppHost.server.strategy.put("encodeMount", 2).put("encodeGap", 600).put("disableEvents", "level_fail,chest_open");
        AppHost.start();
        // Config arrives asynchronously after start, so its effect is awaited.
        AppHost.await(() -> SdkConfig.batchSize == 2, "config");
        assertEquals(600, SdkConfig.uploadGapSeconds);
        assertEquals(600, PrefsHelper.getStore().getInt("__gap_v"));
        assertEquals(Arrays.asList("level_fail", "chest_open"), AppSettings.getInstance("game_app").disabledEvents);

        // level_fail is disabled, so of these three calls only level_start and level_end may be
        // sent.
        EasEventMng.dotLevel("level_fail", "{\"stage_id\":3}");
        EasEventMng.dotLevel("level_start", "{\"stage_id\":4}");
        EasEventMng.dotLevel("level_end", "{\"stage_id\":4}");
        // A batch holds two events and the timer now waits 600 s, so the flush trigger sends the rest.
        AppHost.await(() -> {
            DataSender.getInstance().sendData(4);
            // At least two level_ events must arrive. Once level_fail is ruled out below, those
            // two can only be level_start and level_end.
            return AppHost.server.events.stream().filter(e -> e.optString("__event_name").startsWith("level_")).count() >= 2;
        }, "level events");
        // A stage_id of 4 shows that the props JSON string was parsed into an object.
        assertEquals(4, AppHost.awaitRecord("level_end").getJSONObject("props").getInt("stage_id"));
        assertFalse(AppHost.server.events.stream().anyMatch(e -> "level_fail".equals(e.optString("__event_name"))));

        // The listener is registered only after this record appears, so it comes after start's own
        // work.
        AppHost.awaitRecord("__activite_days");
        List<JSONObject> told = Collections.synchronizedList(new ArrayList<>());
        ConfigDispatcher.registConfingChanedListener("uabtest", (data, appId) -> told.add(data));
        ConfigDispatcher.requestConfig("game_app");
        // Passes only if requestConfig also reaches listeners registered after start.
        AppHost.await(() -> !told.isEmpty(), "a listener registered after the start's request");
    }
}

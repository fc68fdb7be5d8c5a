/*
 * Starts the app and waits for the server clock sync and the stored fid. It then moves the system
 * clock 40 s forward and pauses and stops the activity, and expects the app-end event to report a
 * play time from 40 up to, but not including, 60.
 */
package analytics;

import static org.junit.Assert.assertTrue;

import com.cocos.game.AppActivity;
import com.cocos.game.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.net.PrefsHelper;
import app.net.ServerClock;

@RunWith(RobolectricTestRunner.class)
public class PlayTimeTest {
    @Test
    public void goingToTheBackgroundFlushesAndReportsPlayTime() throws Exception {
        ActivityController<AppActivity> app = AppHost.start();
        AppHost.await(() -> ServerClock.getInstance().synced
                && PrefsHelper.getStore().getString("__fid_game_app") != null, "clock sync and fid");
        // Advancing Robolectric's clock counts as 40 s of play without the test really waiting
        // that long.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
        app.pause();
        // The launch record has to arrive after the pause and before the stop.
        AppHost.awaitRecord("launch");
        app.stop();
        long played = AppHost.awaitRecord("eas_app_end").getJSONObject("props").getLong("__play_time");
        // The upper bound allows for real time spent while waiting; the message shows the value if
        // the check fails.
        assertTrue(String.valueOf(played), played >= 40 && played < 60);
    }
}

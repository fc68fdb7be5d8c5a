package com.cocos.game;

import com.cocos.game.event.EasEventMng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (scripts/start.sh, not one of the tests): runs the app as on a device, lets it sync
 * its clock, get its fid and product list, plays one level, sends the game to the background,
 * then prints what the game script was sent and what reached the analytics server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
    @Test
    public void run() throws Exception {
        ActivityController<AppActivity> app = AppHost.start();
        AppHost.awaitLog("CocosJS", "callProductList");
        EasEventMng.dotLevel("level_start", "{\"stage_id\":1}");
        Thread.sleep(6000);
        app.pause().stop();
        AppHost.await(() -> !AppHost.server.events.isEmpty(), "events at the server");
        for (String script : AppHost.logs("CocosJS")) {
            System.out.println("[game script] " + script);
        }
        AppHost.server.stop();
    }
}

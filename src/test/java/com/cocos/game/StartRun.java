package com.cocos.game;

import com.cocos.game.ad.ADManager;
import com.cocos.game.event.AdjustManager;
import com.cocos.game.event.EasEventMng;
import com.cocos.game.event.EasUserMng;
import com.cocos.game.pay.PurchaseMng;
import com.cocos.game.util.DataMng;
import com.cocos.game.util.ReviewManager;
import com.cocos.game.util.UtilManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (scripts/start.sh, not one of the tests): runs the app as on a device, then makes the
 * calls the game script makes in a session, sends the game to the background, and prints what
 * each call answered, the scripts the game was sent, the Adjust and Firebase calls, and what
 * reached the servers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
    @Test
    public void run() throws Exception {
        ActivityController<AppActivity> app = AppHost.start();
        // The game's calls start only after the game has been sent callProductList.
        AppHost.awaitLog("CocosJS", "callProductList");
        ADManager.loadVideo();
        answer("hasVideo", ADManager.hasVideo("shop"));
        ADManager.showVideo("shop_reward", "1");
        answer("isWatchInterstitial", ADManager.isWatchInterstitial("level_end"));
        ADManager.showInterstitial("level_end", "1");
        ADManager.showBanner();
        ADManager.hideBanner();
        EasEventMng.dotLevel("level_start", "{\"stage_id\":1}");
        EasUserMng.dotUserAdd("coins_spent#10");
        EasUserMng.dotUserFirstLogin("adjustsdk_init", "");
        AdjustManager.putLevelEvent("lvl001", "1");
        UtilManager.playVibrate(100);
        answer("getCountryCode", UtilManager.getCountryCode());
        // Hands the country code back the same way the game script would.
        UtilManager.callbackCountryCode(UtilManager.getCountryCode());
        answer("getCurrentLanguage", UtilManager.getCurrentLanguage());
        answer("getVersionName", UtilManager.getVersionName());
        answer("getScreenResolution", UtilManager.getScreenResolution(app.get()));
        UtilManager.setHasUserConsent();
        ReviewManager.showReview();
        DataMng.getInstance().setData("music", "off");
        answer("getData music", DataMng.getInstance().getData("music", ""));
        PurchaseMng.payGoods("super.noads.0599");
        PurchaseMng.checkAdsOrder("MAIN");
        PurchaseMng.consumeOrder("MAIN");
        UtilManager.dotLogout();
        // Waits for the purchase status script that follows payGoods.
        AppHost.awaitLog("CocosJS", "callPayUpdStatusFunc");
        Thread.sleep(6000);
        // Pausing and stopping sends the game to the background, which flushes queued records to
        // the server.
        app.pause().stop();
        // At least five events must reach the server before anything is printed.
        AppHost.await(() -> AppHost.server.events.size() >= 5, "events at the server");
        for (String tag : new String[]{"CocosJS", "Adjust", "Firebase", "Review"}) {
            for (String line : AppHost.logs(tag)) {
                System.out.println("[" + tag + "] " + line);
            }
        }
        // Stopped after printing, when nothing else needs the server.
        AppHost.server.stop();
    }

    /**
     * Prints what a game call returned, next to the call's name.
     */
    private static void answer(String call, Object value) {
        System.out.println("[game call] " + call + " -> " + value);
    }
}

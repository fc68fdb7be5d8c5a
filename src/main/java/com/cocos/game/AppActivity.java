/*
 * Sets up the game's native services once the Cocos activity exists: utilities, data, ads, review
 * prompts, purchases, and then analytics, in that order. Each manager is handed this activity, and
 * the analytics result is reported through an InitListener.
 */
package com.cocos.game;

import android.os.Bundle;
import android.util.Log;

import com.cocos.game.ad.ADManager;
import com.cocos.game.pay.PurchaseMng;
import com.cocos.game.util.DataMng;
import com.cocos.game.util.ReviewManager;
import com.cocos.game.util.UtilManager;
import com.cocos.lib.CocosActivity;

import analytics.DataAgent;
import callback.InitListener;

/**
 * The game's activity: sets the native parts going that the game script calls.
 */
public class AppActivity extends CocosActivity {
    private static final String TAG = "AppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base activity finishes its own setup before any manager receives this activity.
        super.onCreate(savedInstanceState);
        UtilManager.getInstance().init(this, this);
        DataMng.getInstance().setActive(this);
        ADManager.getInstance().initMax(this);
        ReviewManager.initActivity(this);
        // ReviewManager receives its activity before init is called.
        ReviewManager.init();
        PurchaseMng.getInstance().init(this);
        // PurchaseMng receives the activity in init before initSDK starts billing.
        PurchaseMng.getInstance().initSDK();
        // The analytics outcome is only logged, so a failed analytics start does not stop the
        // activity.
        DataAgent.init(this, new InitListener() {
            @Override
            public void onInitSuccess() {
                Log.i(TAG, "analytics ready");
            }

            @Override
            public void onError(String msg) {
                Log.e(TAG, "analytics init failed: " + msg);
            }
        });
    }
}

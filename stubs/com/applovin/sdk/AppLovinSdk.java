package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppLovin MAX SDK. No ad network is reached: ads load at once and earn
 * adRevenue (USD) each when shown; with noFill set, loads fail as an empty auction would. Both
 * are for a test or run to set.
 */
public class AppLovinSdk {
    public static double adRevenue = 0.002;
    public static boolean noFill = false;
    private static final AppLovinSdk instance = new AppLovinSdk();

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    /**
     * Only logs; the real call opens the mediation debugger screen.
     */
    public void showMediationDebugger() {
        Log.i("AppLovin", "mediation debugger");
    }
}

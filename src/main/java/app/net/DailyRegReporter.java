package app.net;

import analytics.SdkConfig;

import app.cache.Logger;

/**
 * Sends a registration request when at least 7 days (as yyyyMMdd numbers) have passed since the
 * stored date.
 */
public class DailyRegReporter {
    private static boolean regInFlight = false;

    private static boolean shouldRegisterToday() {
        ServerClock now = ServerClock.getInstance();
        int today = Integer.parseInt(now.formatServerTime("yyyyMMdd"));
        int last = PrefsHelper.getStore().getInt("first_every_day__reg");
        // The dates are compared as integers, not as days, so 20240201 - 20240131 = 70 also
        // passes. A stored -1 after a failure always passes.
        if (today - last >= 7) {
            PrefsHelper.getStore().putInt("first_every_day__reg", today);
            return true;
        }
        return false;
    }

    public static void reportRegister() {
        if (!NetworkStateManager.getInstance().isNetworkAvailable()) {
            return;
        }

        if(regInFlight ){
            return ;
        }
        // When shouldRegisterToday returns false this flag is never reset, so later calls return
        // early.
        regInFlight = true;

        if( shouldRegisterToday()) {
                HttpClient.get(HttpClient.getUrl("REG"), null, null, false,  new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(HttpClient.HttpResult result) {
                        // A body shorter than 2 characters counts as a failure and resets the
                        // stored date, so the next call tries again.
                        if (result.statusCode == 200 && result.body.length() >= 2) {
                            Logger.debug("reg http request onSuccess：" + result.body);
                            SdkConfig.getInstance().region = result.body;
                            PrefsHelper.getStore().putString( "__reg_reo_count", result.body );
                            regInFlight = false;
                        }else{
                            PrefsHelper.getStore().putInt("first_every_day__reg", -1);
                            regInFlight = false;
                        }
                    }

                    @Override
                    public void onError(HttpClient.HttpResult result) {
                        Logger.debug("reg http request  error: " + result.errorMessage);
                        PrefsHelper.getStore().putInt("first_every_day__reg", -1);
                        regInFlight = false;
                    }
                });
            }

    }
}

/*
 * Decides whether a registration request is due and, if so, sends it once. reportRegister needs a
 * usable network and no request already in flight, then asks shouldRegisterToday, which reads
 * today's date from the server clock as a yyyyMMdd number and compares it with the stored date. A
 * due check stores today before the request goes out. A good reply is kept as the region and
 * saved. A failed reply stores -1, so the next call is due at once.
 */
package app.net;

import analytics.SdkConfig;

import app.cache.Logger;

import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Sends a registration request when at least 7 days have passed since the stored yyyyMMdd date.
 */
public class DailyRegReporter {
    /**
     * Static guard against overlapping requests; every path that finishes clears it.
     */
    private static boolean regInFlight = false;

    /**
     * Days since 1970-01-01 of a yyyyMMdd date.
     */
    private static long dayNumber(int date) {
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // Clearing drops the current time-of-day fields, so the millis are exactly midnight UTC
        // and toDays lands on a whole day.
        calendar.clear();
        // date/10000 gives the year, date/100%100 the month and date%100 the day; the month is
        // lowered by one because Calendar months count from zero.
        calendar.set(date / 10000, date / 100 % 100 - 1, date % 100);
        return TimeUnit.MILLISECONDS.toDays(calendar.getTimeInMillis());
    }

    private static boolean shouldRegisterToday() {
        ServerClock now = ServerClock.getInstance();
        int today = Integer.parseInt(now.formatServerTime("yyyyMMdd"));
        int last = PrefsHelper.getStore().getInt("first_every_day__reg");
        // The dates are compared as days, so 20240131 to 20240207 passes. A stored -1 after a
        // failure always passes.
        if (last <= 0 || dayNumber(today) - dayNumber(last) >= 7) {
            // Stored before the request, so a second call made before the reply finds nothing due.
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
        // Cleared by the request's callbacks, or at once when no request is due.
        regInFlight = true;

        if( shouldRegisterToday()) {
                HttpClient.get(HttpClient.getUrl("REG"), null, null, false,  new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(HttpClient.HttpResult result) {
                        // A body shorter than two characters, or any status other than 200, is
                        // handled like a failure.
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
            } else {
                regInFlight = false;
            }

    }
}

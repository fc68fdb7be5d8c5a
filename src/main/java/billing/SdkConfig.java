/*
 * Keeps process-wide billing settings in static fields, so every caller shares one set of values
 * that the setters change at runtime; logging on or off is passed straight to Logger.
 */
package billing;

import common.Logger;

public class SdkConfig {
    public static String INAPP_TYPE = "inapp";
    public static String SUBS_TYPE = "subs";
    private static boolean appsFlyerEnabled;
    private static boolean adjustEnabled = true;
    private static boolean gaidEnabled = true;
    private static boolean autoConsume;
    /**
     * Stored in milliseconds; the default of 10,000 ms is ten seconds.
     */
    private static int maxVerifyTime = 1000 * 10;

    public static boolean isAutoConsume() {
        return autoConsume;
    }

    public static int getMaxVerifyTime() {
        return maxVerifyTime;
    }

    public static String getSdkVersion() {
        return "5.2.2";
    }

    public static boolean isAdjustEnabled() {
        return adjustEnabled;
    }

    public static boolean isAppsFlyerEnabled() {
        return appsFlyerEnabled;
    }

    public static boolean isGaidEnabled() {
        return gaidEnabled;
    }

    public static void setAutoConsume(boolean autoConsume) {
        SdkConfig.autoConsume = autoConsume;
    }

    public static void setLogEnabled(boolean logEnabled) {
        Logger.setEnabled(logEnabled);
    }

    /**
     * Takes seconds and stores milliseconds, so 5 becomes 5000; a negative value is ignored and
     * the previous setting stays.
     */
    public static void setMaxVerifyTime(int maxVerifySeconds) {
        if (maxVerifySeconds >= 0) {
            SdkConfig.maxVerifyTime = maxVerifySeconds * 1000;
        }
    }
}

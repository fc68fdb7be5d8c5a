/*
 * Keeps process-wide SDK settings as static fields plus one lazily created instance with app and
 * device details, which loadDeviceInfo fills from the device, manifest meta-data and the
 * preference store. That method also copies lifetime session ids from older keys to per-app keys
 * while the new key is still empty, and stores the SDK version once.
 */
package analytics;

import android.content.Context;

import java.util.List;

import app.net.DeviceInfo;
import app.net.PrefsHelper;
import app.net.ServerClock;
import app.net.StringUtils;

public class SdkConfig {
    private static SdkConfig instance;
    public static int batchSize = 50;
    public static int maxBytes = 10000;
    public static boolean dbCacheDisabled = false;

    /**
     * 30 days: 30 x 24 x 60 x 60 = 2,592,000 fits in int, and the final 1000L makes the product
     * the long 2,592,000,000.
     */
    public static long lifetimeMillis = 30 * 24 * 60 * 60 * 1000L;
    public static long lastTimeStamp = 0L;
    public static int flushCount = 0;
    public static int uploadGapSeconds = 25;
    /**
     * Each default is entry 0 of its list in ServerUrls.
     */
    public static String trackUrl = ServerUrls.trackUrls[0];
      public static String trackUrlCn = ServerUrls.trackUrlsCn[0];
    public static String trackUrlV2 = ServerUrls.trackUrlsV2[0];

    public String appId;
    public int logLevel = 1;
    public String osVersion = "";
    public String channelName = "";
    public String packageName = "";

    public String deviceId = "";
    public String networkType = "";
    public String ip = "";
    public String deviceType = ""; // pad phone
    public String screenHeight = "";
    public String screenWidth = "";
    public String language = "";
    public String sdkVersion = "";
    public String region = "";
    public String storeName = "";
    public boolean isInland = false;
    public List<String> ignoredEvents = null;
    public String carrier = "";
    public int proxyFlag = 1;

    private SdkConfig() {
    }

    /**
     * Fields keep their defaults until loadDeviceInfo runs and DataAgent assigns appId and
     * deviceId.
     */
    public static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    /**
     * Reads the preference store, so PrefsHelper.init must come first, as getOrCreate does. Fields
     * hold what the calls return: networkType gets the manufacturer, ip the model, carrier the
     * timezone offset.
     */
    public void loadDeviceInfo(Context context) {
        osVersion = DeviceInfo.getOsVersion();
        channelName = DeviceInfo.getAppVersion(context);
        sdkVersion = "5.0.37";
        packageName = context.getPackageName();
        networkType = DeviceInfo.getManufacturer();
        this.ip = DeviceInfo.getModel();
        this.language = DeviceInfo.getLanguage();
        this.carrier = ServerClock.getTimezoneOffset();
        this.deviceType = DeviceInfo.isLargeScreen(context) ? "pad" : "phone";
        storeName = DeviceInfo.getMetaString(context, "APP_STORE");
        isInland = DeviceInfo.getMetaBoolean(context, "APP_INLAND");
        int[] screen = DeviceInfo.getScreenSize(context);
        screenWidth = String.valueOf(screen[0]);
        screenHeight = String.valueOf(screen[1]);
        this.proxyFlag = DeviceInfo.isTestDevice(context) ? 0 : 1;
        // Tries "geo_cty" first, then "_geo_cty".
        region = PrefsHelper.getStore().getString("geo_cty");
        if (StringUtils.isEmpty(region)) {
            region = PrefsHelper.getStore().getString("_geo_cty");
        }
        // Falls back to the region the last registration answered when both are empty.
        if (StringUtils.isEmpty(region)) {
            region = PrefsHelper.getStore().getString("__reg_reo_count");
        }
        // 25 seconds when no value is stored.
        uploadGapSeconds = PrefsHelper.getStore().getInt("__gap_v", 25);
        // 兼容app的用户的life cycle ; 兼容 事件的

        String keyOfUser = "user__lifetime_session_id" + appId;
        long lifeTimeOfUser = PrefsHelper.getStore().getLong(keyOfUser, 0);
        if (lifeTimeOfUser == 0) {
            // 拿到旧的lifecycleID
            long oldLifecycleId = PrefsHelper.getStore().getLong("__lifetime_session_id", 0);
            // Only a positive old value is copied, and the old key is left in place.
            if (oldLifecycleId > 0) {
                // 设置到新的key
                PrefsHelper.getStore().putLong(keyOfUser, oldLifecycleId);
            }
        }

        String keyOfEvent = "event__lifetime_session_id" + appId;
        long eventLifeTime = PrefsHelper.getStore().getLong(keyOfEvent, 0);
        if (eventLifeTime == 0) {
            // 拿到旧的lifecycleID
            long oldLifecycleId = PrefsHelper.getStore().getLong("user_lifetime_session_id", 0);
            if (oldLifecycleId > 0) {
                // 设置到新的key
                PrefsHelper.getStore().putLong(keyOfEvent, oldLifecycleId);
            }
        }

        // Written only when absent, so it keeps the version from the first run that stored it.
        if (StringUtils.isEmpty(PrefsHelper.getStore().getString("eas_sdk_version"))) {
            PrefsHelper.getStore().putString("eas_sdk_version", sdkVersion);
        }
    }

}

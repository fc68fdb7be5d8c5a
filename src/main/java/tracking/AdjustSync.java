/*
 * Reports Adjust attribution once per install to the analytics layer as a set-once user property.
 * startPolling runs only when the Adjust SDK class is on the classpath; every 10 s from 20 s it
 * checks for both the Adjust id and the fid. Once both exist, it starts a second timer that reads
 * the attribution every second from 20 s. A boolean persisted in the preferences store marks the
 * report as sent, so later launches skip attribution polling.
 */
package tracking;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import analytics.AppSettings;
import analytics.DataAgent;

import app.cache.Logger;
import app.cache.Storage;
import app.cache.TextUtils;

import app.net.ClassUtil;
import app.net.PrefsHelper;

public class AdjustSync {
    /**
     * Set once by the classpath check in the constructor; when it is false, startPolling returns
     * before any Adjust call.
     */
    private boolean hasAdjust = false;
    Storage storage = null;
    Timer checkTimer = null;
    Timer attributionTimer = null;
    protected String appToken;
    /**
     * These counters are static and never reset, so the retry limits are shared by all instances
     * for the life of the process.
     */
    private static int attributionRetries;
    private static int checkCount = 0;

    public AdjustSync(String appToken) {
        this.appToken = appToken;
        if (hasAdjust = ClassUtil.isClassPresent("com.adjust.sdk.Adjust")) {
            Logger.info("AdjustSyncData存在Adjust SDK");
        } else {
            Logger.info("AdjustSyncData不存在Adjust SDK");
        }
        storage = PrefsHelper.getStore();
    }

    // Persisted flag: the attribution has already been reported once
    private boolean isAttributionSent() {
        return storage.getBoolean("IS_EVEN_ADJST_FIRST", false);
    }

    // True when both the Adjust id and the fid are available
    private boolean hasIdentifiers() {
        String adid = Adjust.getAdid();
        Logger.info("AdjustSyncData检查adjstid和fid是否存在,adjstid：" + adid + " __fid:" + AppSettings.getInstance(appToken).fid);
        return !TextUtils.isEmpty(adid) && !TextUtils.isEmpty(AppSettings.getInstance(appToken).fid);
    }

    /**
     * Returns early when the store is missing or the report was already sent. A non-null
     * attribution stops the timer even when reportAttribution skips it as organic. Null results
     * count up, and the fourth null tick (count 4 > 3) stops polling.
     */
    private void startAttributionPolling() {
        if (storage == null) {
            return;
        }

        if (isAttributionSent()) {
            return;
        }

        if (attributionTimer == null) {
            attributionTimer = new Timer();
        }
        attributionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    AdjustAttribution attribution = Adjust.getAttribution();
                    if (attribution != null) {
                        reportAttribution(attribution);
                        attributionTimer.cancel();
                        attributionTimer = null;
                    } else {
                        Logger.info("AdjustSyncData setUserOnce adjustAttribution为空");
                        attributionRetries++;
                        if (attributionRetries > 3) {
                            Logger.info("AdjustSyncData setUserOnce adjustAttribution不存在，下次再获取");
                            attributionTimer.cancel();
                            attributionTimer = null;
                        }
                    }
                } catch (Exception e) {
                    Logger.info(e.getMessage());
                }
            }
        }, 20 * 1000, 1000);
    }

    private void reportAttribution(AdjustAttribution attribution) {
        // Organic attribution, or one whose network is not known yet, is skipped without setting
        // the flag, so later polls can still report a paid one.
        if (attribution.network == null || attribution.network.equals("Organic")) {
            Logger.info("AdjustSyncData归因数据无效，不进行setUsetOnce\n network:" + attribution.network + " trackerName:" + attribution.trackerName);
            return;
        }
        // Second guard against a double report, and the flag is written before the event is sent.
        if (isAttributionSent()) {
            return;
        }
        storage.putBoolean("IS_EVEN_ADJST_FIRST", true);
        Logger.info("AdjustSyncDatasetUserOnce YFDataAgent.trackUserSetOnce\n network:" + attribution.network + " trackerName:" + attribution.trackerName);

        Map<String, Object> map = new HashMap<>();
        map.put("__network_name", attribution.network);
        map.put("eas_tracker_name", attribution.trackerName);
        DataAgent.reportUserSetOnce(map);
    }

    /**
     * Example: misses at 20, 30, … s raise the count, and the 51st miss, at about 520 s, cancels
     * the check. Calling this while a timer exists adds another task to the same timer.
     */
    public void startPolling() {
        if (!hasAdjust) {
            return;
        }

        if (checkTimer == null) {
            checkTimer = new Timer();
        }
        Logger.info("AdjustSyncDataeven_adjst");
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (hasIdentifiers()) {
                        startAttributionPolling();
                        // Nulling after the cancel lets a later call create a new timer.
                        checkTimer.cancel();
                        checkTimer = null;
                    } else {
                        checkCount++;
                        if (checkCount > 50) {
                            Logger.info("AdjustSyncData实例不存在，直接结束循环");
                            checkTimer.cancel();
                            checkTimer = null;
                        }
                    }
                } catch (Exception e) {
                    Logger.info(e.getMessage());
                }
            }
        }, 20 * 1000, 10 * 1000);
    }
}

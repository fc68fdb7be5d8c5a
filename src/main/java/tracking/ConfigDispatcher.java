/*
 * Keeps static listener lists keyed by config type and, on requestConfig, notifies every
 * registered listener with common event parameters built for the app id. A volatile gate closes on
 * entry and reopens only after notification or when nothing is registered. Notification waits
 * until both the app's fid and the SDK region are known, polling briefly before notifying
 * regardless.
 */
package tracking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import analytics.AppSettings;
import analytics.EventRecord;
import analytics.SdkConfig;

import app.cache.Logger;

import app.net.EventDataBuilder;
import app.net.StringUtils;

public class ConfigDispatcher {

    /**
     * The getters read only "ucc" and "uabtest", so listeners registered under any other key are
     * stored but never notified.
     */
    private static Map<String, ArrayList<ConfigListener>> listeners = new HashMap<>();

    private static Object lock = new Object();

    /**
     * Returns the live list, or null when nothing was registered under that key.
     */
    public static ArrayList<ConfigListener> getAbtestListeners() {
        return listeners.get("uabtest");
    }

    public static ArrayList<ConfigListener> getUccListeners() {
        return listeners.get("ucc");
    }

    /**
     * Registers a listener under "ucc" (online config) or "uabtest" (A/B test).
     */
    public static void registConfingChanedListener(String type, ConfigListener listener) {
        // The list is created on first registration for a type, and a listener added twice is
        // notified twice.
        synchronized (lock) {
            ArrayList<ConfigListener> list = listeners.get(type);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(type, list);
            }
            list.add(listener);
        }
    }

    private static volatile int retryCount = 0;
    private static volatile boolean canRequest = true;

    public static void requestConfig(final String appId) {
        if (!canRequest) {
            Logger.info("TEST--单次启动只允许一次请求");
            return;
        }
        // Closed before the checks; only the no-listener branch and the end of notifyListeners
        // reopen it.
        canRequest = false;

        // Returning here reopens the gate, so a call after a listener registers still runs.
        if (getUccListeners() == null && getAbtestListeners() == null) {
            Logger.info("TEST-- ucc&&abtest not registConfingChanedListener");
            canRequest = true;
            return;
        }
        // When both values are already known, listeners are notified at once on the caller's
        // thread.
        if (AppSettings.getInstance(appId).fid != null && hasGeo()) {
            notifyListeners(appId);
            return;
        }

        Logger.info("TEST--当前fid或者geo不存在，循环判断");

        // Retry until fid and geo are known, notifying anyway after a few attempts
        Timer timer = new Timer();
        // Ticks every second from 1 s; the counter, reset for each request, over 3 notifies even
        // without fid or region, about 4 s in.
        retryCount = 0;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                retryCount++;
                Logger.info("TEST--TEG-try agin fid number:" + retryCount);
                // Ending early needs both fid and region; fid alone keeps the timer waiting.
                if (AppSettings.getInstance(appId).fid != null) {
                    if (hasGeo()) {
                        notifyListeners(appId);
                        timer.cancel();
                        return;
                    }
                }
                if (retryCount > 3) {
                    notifyListeners(appId);
                    timer.cancel();
                }
            }
        }, 1 * 1000, 1000);

    }

    /**
     * Reads the region from the SDK config on each call, and an empty or null region counts as
     * missing.
     */
    public static boolean hasGeo() {
        if (StringUtils.isEmpty(SdkConfig.getInstance().region)) {
            Logger.info("TEST--当前不存在GEO");
            return false;
        } else {
            Logger.info("TEST--当前存在GEO" + SdkConfig.getInstance().region);
            return true;
        }
    }

    /**
     * Runs on the caller's thread on the fast path, otherwise on the timer thread. Each listener
     * gets its own EventRecord with only the app id set, and the same id is passed back as the
     * second argument; null entries are skipped.
     */
    private static void notifyListeners(String appId) {
        Logger.info("TEST--fid和geo都存在，开始通知回调");
        if (getUccListeners() != null) {
            for (ConfigListener l : getUccListeners()) {
                if (l != null) {
                    EventRecord record = new EventRecord();
                    record.appIdOfEvent = appId;
                    l.onConfigChanged(EventDataBuilder.buildCommonParams(record), record.appIdOfEvent);
                    Logger.info("TEST--通知在线配置完成");
                }
            }
        } else {
            Logger.info("TEST-- ucc not regist ConfingChanedListener");
        }
        if (getAbtestListeners() != null) {
            for (ConfigListener l : getAbtestListeners()) {
                if (l != null) {
                    EventRecord record = new EventRecord();
                    record.appIdOfEvent = appId;
                    l.onConfigChanged(EventDataBuilder.buildCommonParams(record), record.appIdOfEvent);
                    Logger.info("TEST--通知ab测试完成");
                }
            }
        } else {
            Logger.info("TEST-- abtest not regist ConfingChanedListener");
        }
        // Until this line runs, every requestConfig call returns at the gate.
        canRequest = true;
    }
}

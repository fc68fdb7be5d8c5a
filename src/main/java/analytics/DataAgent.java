/*
 * Runs the analytics agent. initSdk reads the app id from manifest meta-data and calls
 * getOrCreate, which does one-time process setup (preferences, device info, sender, caches,
 * network monitor, lifecycle callbacks) and then returns one agent per app id. Each new agent
 * settles the device id, then requests an fid if none is stored before calling startTracking,
 * which does nothing until the server clock is synced; the clock listener later calls
 * requestAllFids so every agent retries. Events go through trackEvent to DataSender.recordEvent
 * and profile updates through sendEvent to recordUser, both dropped unless isEnabled passes.
 */
package analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import callback.InitListener;
import datareport.DataSender;
import app.cache.Logger;
import tracking.AdjustSync;
import tracking.ConfigDispatcher;
import app.net.AppConfig;
import app.net.DailyRegReporter;
import app.net.DbCache;
import app.net.DeviceInfo;
import app.net.FidRequester;
import app.net.HashUtils;
import app.net.JsonDateConverter;
import app.net.NetworkStateManager;
import app.net.PrefsHelper;
import app.net.ServerClock;
import app.net.StringUtils;

public class DataAgent {
    private static Context appContext;
    /**
     * The agent used by the static report methods; only initSdk assigns it, so those methods do
     * nothing until initSdk has created it.
     */
    private static DataAgent instance;
    /**
     * Listener from the latest initSdk call; getOrCreate also reports its errors here.
     */
    private static InitListener initCallback;

    private final String appId;
    private final AppSettings settings;
    /**
     * Elapsed-realtime stamp at construction, used by setFirstStartTime to back-date a computed
     * first start time to the moment this agent was created.
     */
    private long createdAt;
    private Object lock = new Object();
    private long lastFlushTime = 0L;
    private static final Map<String, DataAgent> instances = new HashMap<>();

    /**
     * Set only after the process setup in getOrCreate finishes; isEnabled rejects all tracking
     * before that.
     */
    private static volatile boolean initialized = false;
    /**
     * Together with configRequested, shared by the constructor and LifecycleTracker; once set,
     * neither flag is reset, so the launch event and the config fetch happen at most once per
     * process.
     */
    private static volatile boolean launchTracked = false;
    private static volatile boolean configRequested = false;

    /**
     * Registered with the Application the first time setup runs.
     */
    private static LifecycleTracker lifecycleCallbacks;

    private DataAgent(String appId) {
        this.appId = appId;
        this.settings = AppSettings.getInstance(appId);
        this.createdAt = SystemClock.elapsedRealtime();
        // The stored session id for this app is reset to 0 on every construction.
        PrefsHelper.getStore().putInt("__session_id_" + appId, 0);

        SdkConfig.getInstance();
        // Device id order: preferences, then database cache, then a new UUID written to both
        // stores. When preferences already hold one, it is copied into the cache if the cache is
        // empty, so the two stores converge.
        SdkConfig.getInstance().deviceId = PrefsHelper.getStore().getString("__did");
        if (StringUtils.isEmpty(SdkConfig.getInstance().deviceId)) {
            SdkConfig.getInstance().deviceId = DbCache.getCached("__did");
            if (StringUtils.isEmpty(SdkConfig.getInstance().deviceId)) {
                SdkConfig.getInstance().deviceId = HashUtils.generateUuid();
                DbCache.putCached("__did", SdkConfig.getInstance().deviceId);
                PrefsHelper.getStore().putString("__did",
                        SdkConfig.getInstance().deviceId);
                Logger.info("[YFDataAgent] did is null,create did： " + SdkConfig.getInstance().deviceId);
            }
        } else {
            Logger.info("[YFDataAgent] 文件缓存did不为空" + SdkConfig.getInstance().deviceId);
            String did = DbCache.getCached("__did");
            if (StringUtils.isEmpty(did)) {
                Logger.info("[YFDataAgent] 数据库缓存did为空,复制文件缓存did到数据库缓存");
                DbCache.putCached("__did", SdkConfig.getInstance().deviceId);
            }
        }

        String fid = PrefsHelper.getStore().getString("__fid_" + appId);
        if (StringUtils.isEmpty(fid)) {
            // Both callbacks call startTracking, so a failed fid request still proceeds;
            // startTracking itself returns early while the server clock is not synced.
            FidRequester.requestFid(this.appId, "FID IS NULL", new FidRequester.FidCallback() {
                @Override
                public void onSuccess(String fid) {
                    Logger.info("FidUtil.requestFid checkTime onSucess: " + fid);
                    startTracking();
                }

                @Override
                public void onError(String errorMsg) {
                    Logger.info("FidUtil.requestFid checkTime onError:" + errorMsg);
                    startTracking();
                }
            });
        } else {
            Logger.info("[YFDataAgent] fid not null ");
            startTracking();
        }

        // Only when initSdk was given an Activity: the config fetch and launch event run here
        // instead of waiting for LifecycleTracker.onActivityStarted.
        if (appContext instanceof Activity) {
            Logger.info(" context instanceof Activity");
            if (!configRequested) {
                configRequested = true;
                AppConfig.fetchConfig(appId);
                Logger.info("[requestConfig] context instanceof Activity");
            }
            // 理论上就一个启动，所以这里就要判断是否是当前的
            if (!launchTracked && appId.equals(SdkConfig.getInstance().appId)) {
                launchTracked = true;
                Map<String, Object> properties = new HashMap<>();
                trackEventMap("launch", properties);
                Logger.info("[YFDataAgent] activity launch");
            }
        }

    }

    private void syncConfig() {
        DailyRegReporter.reportRegister();
    }

    /**
     * Returns null without doing setup when appId is empty. Only the first call runs process
     * setup, using that call's context and URL; later calls skip it. The SDK app id, if still
     * empty, comes from the manifest "EAS_APP_ID" entry and otherwise falls back to the given
     * appId.
     */
    public static DataAgent getOrCreate(Context context, String appId, String serverUrl) {
        if (StringUtils.isEmpty(appId)) {
            if (initCallback != null) {
                initCallback.onError("appId is NULL");
            }
            return null;
        }

        if (!initialized) {
            PrefsHelper.init(context);

            if (StringUtils.isEmpty(SdkConfig.getInstance().appId)) {
                String appID = DeviceInfo.getMetaString(context, "EAS_APP_ID");
                SdkConfig.getInstance().appId = appID;
                if (StringUtils.isEmpty(SdkConfig.getInstance().appId)) {
                    SdkConfig.getInstance().appId = appId;
                }
            }
            // checkUrl throws IllegalArgumentException for a malformed non-empty URL; that happens
            // before initialized is set, so the next call repeats setup.
            checkUrl(serverUrl);

            SdkConfig.getInstance().loadDeviceInfo(context);

            DataSender.getInstance().init(context);
            DbCache.getInstance(context);

            NetworkStateManager.getInstance().init(context);

            DailyRegReporter.reportRegister();
            // Each time the clock listener fires, every agent created so far retries its fid
            // request and startTracking.
            ServerClock.getInstance().setListener(() -> requestAllFids());

            DataSender.cleanOldData();

            // The null check stops the callbacks from being registered twice with the Application.
            if (lifecycleCallbacks == null) {
                lifecycleCallbacks = new LifecycleTracker();
                ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            initialized = true;
        }
        // 重复判断一下初始化
        if (!initialized) {
            if (initCallback != null) {
                initCallback.onError("not init");
                return null;
            }
        }

        // The constructor runs under the map lock, including its fid request and possible launch
        // event.
        synchronized (instances) {
            DataAgent instance = instances.get(appId);
            if (instance == null) {
                instance = new DataAgent(appId);
                instances.put(appId, instance);
            }
            return instance;
        }
    }

    private void enqueueEvent(EventRecord eventRecord) {
        DataSender.getInstance().recordEvent(eventRecord);
    }

    /**
     * Static entry points forward to the initSdk agent and return silently when it does not exist.
     */
    public static void reportEvent(String eventName, Map<String, Object> properties) {
        if (null == instance) {
            return;
        }
        instance.trackEventMap(eventName, properties);
    }

    private void enqueueData(EventRecord eventRecord) {
        DataSender.getInstance().recordUser(eventRecord);
    }

    public static void reportUserAdd(Map<String, Object> properties) {
        if (null == instance) {
            return;
        }
        instance.userAdd(properties);
    }

    public static void reportUserSet(Map<String, Object> properties) {
        if (null == instance) {
            return;
        }
        instance.userSet(properties);
    }

    public static void reportUserSetOnce(Map<String, Object> properties) {
        if (null == instance) {
            return;
        }
        instance.userSetOnce(properties);
    }

    /**
     * The first-start, daily-active and first-version checks each store their own marker, so later
     * calls after a fid retry do not resend those reports. Exceptions from the config request and
     * AdjustSync polling are logged, not thrown.
     */
    private void startTracking() {
        if (!ServerClock.getInstance().synced) {
            return;
        }
        setFirstStartTime();
        trackActivation();
        trackFirstVersion();
        try {
            ConfigDispatcher.requestConfig(appId);
            new AdjustSync(appId).startPolling();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * checkDailyActive runs before the app id test, so the day counter advances for every agent,
     * but the user_add of 1 is sent only for the SDK's own app id.
     */
    private void trackActivation() {
        // 今天第一次启动
        if (checkDailyActive() && this.appId.equals(SdkConfig.getInstance().appId)) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("__activite_days", 1);
            sendEventMap("user_add", properties);
        }
    }

    /**
     * Acts only while this app has no stored first start time. A positive shared
     * "__first_start_time" value is adopted as is; otherwise the time is computed, and either way
     * it is written to preferences, settings and the database cache, and reported only for the
     * SDK's own app id.
     */
    private void setFirstStartTime() {
        // 先用当前app的，如果空的话再到当前sdk的里面获取一下，不为空，就把sdk的时间置到当前的app上面
        // sdk的也为空，就按之前的逻辑
        if (PrefsHelper.getStore().getLong("__first_start_time_" + appId, 0) == 0) {
            long time = PrefsHelper.getStore().getLong("__first_start_time", 0);
            if (time > 0) {
                Logger.info("firstStartTime put:" + time);
                PrefsHelper.getStore().putLong("__first_start_time_" + appId, time);
                settings.firstStartTime = time;
                // 设置到数据库
                DbCache.putCached("__first_start_time_" + appId, String.valueOf(time));
                if (appId.equals(SdkConfig.getInstance().appId)) {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("__first_start_time", time);
                    sendEventMap("user_setonce", properties);
                }
            } else {
                // Seconds, corrected by the server offset and back-dated to agent creation:
                // 1,700,000,100,000 ms now, offset 2,000 ms, created 5,000 ms ago gives
                // (1,700,000,100,000 + 2,000 - 5,000) / 1000 = 1,700,000,097.
                long currentTime = (System.currentTimeMillis() + ServerClock.getInstance().getOffset()
                        - (SystemClock.elapsedRealtime() - createdAt)) / 1000L;
                PrefsHelper.getStore().putLong("__first_start_time_" + appId, currentTime);
                settings.firstStartTime = currentTime;
                // 设置到数据库
                DbCache.putCached("__first_start_time_" + appId, String.valueOf(currentTime));
                if (appId.equals(SdkConfig.getInstance().appId)) {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("__first_start_time", currentTime);
                    sendEventMap("user_setonce", properties);
                }
            }
        }
    }

    /**
     * Sent once ever per app id, because checkFirstStartApp stores its marker; channelName holds
     * the app version set by loadDeviceInfo.
     */
    private void trackFirstVersion() {
        // 用户画像进行重要事件的上报
        if (checkFirstStartApp() && this.appId.equals(SdkConfig.getInstance().appId)) {
            String appVersionName = SdkConfig.getInstance().channelName;
            Map<String, Object> properties = new HashMap<>();
            properties.put("__first_version", appVersionName);
            properties.put("__reg", SdkConfig.getInstance().region);
            properties.put("__store", SdkConfig.getInstance().storeName);
            sendEventMap("user_setonce", properties);
        }
    }

    public static void init(Context context, InitListener initListener) {
        initSdk(context, initListener, null);
    }

    /**
     * Only the first call that finds an app id creates the agent; later calls just replace the
     * stored context and listener. The manifest app id always overwrites SdkConfig.appId before
     * getOrCreate runs.
     */
    public static void initSdk(Context context, InitListener initListener, String channelUrl) {
        appContext = context;
        initCallback = initListener;
        if (instance == null) {
            String appId = DeviceInfo.getMetaString(context.getApplicationContext(), "EAS_APP_ID");
            if (StringUtils.isEmpty(appId)) {
                if (initCallback != null) {
                    initCallback.onError("appId is NULL");
                }
                return;
            }
            SdkConfig.getInstance().appId = appId;
            Logger.info("[init] sharedInstance getMetaData appId:" + appId);

            instance = DataAgent.getOrCreate(context, appId, channelUrl);

            if (initCallback != null) {
                initCallback.onInitSuccess();
            }
        }

    }

    /**
     * Formatting the server date as yyyyMMdd makes integer order follow calendar order, so this is
     * true once per new day; a clock moved back returns false until the stored day is passed
     * again.
     */
    private boolean checkDailyActive() {
        String today = ServerClock.getInstance().formatServerTime("yyyyMMdd");
        int todayInt = Integer.parseInt(today);
        if (todayInt > PrefsHelper.getStore().getInt("first_every_day_" + appId)) {
            PrefsHelper.getStore().putInt("first_every_day_" + appId, todayInt);
            // The incremented count is mirrored into settings so readers see it without another
            // preference read.
            int activeDays = PrefsHelper.incrementCounter("activite_days_" + appId, 1);
            settings.activeDays = activeDays;
            return true;
        }
        return false;
    }

    /**
     * Uses key presence, not its value, so it is true exactly once per app id across restarts.
     */
    private boolean checkFirstStartApp() {
        if (!PrefsHelper.getStore().contains("first_start_app_" + appId)) {
            PrefsHelper.getStore().putBoolean("first_start_app_" + appId, true);
            return true;
        }
        return false;
    }

    private static void requestAllFids() {
        // Walks a copy of the agent map taken under the map's lock.
        Collection<DataAgent> agents;
        synchronized (instances) {
            agents = new ArrayList<>(instances.values()); // 拿到所有 DataAgent
        }
        // Looping over the copy lets each requestFid run without holding the map lock.
        for (DataAgent agent : agents) {
            agent.requestFid();
        }
    }

    /**
     * Starts from the stored super properties; any failure while reading or copying is swallowed,
     * leaving an empty or partly filled object.
     */
    private JSONObject buildCommonProps() {
        JSONObject properties = new JSONObject();
        try {
            JSONObject superProperties = getSuperProperties();
            JsonDateConverter.copyWithDates(superProperties, properties, TimeZone.getDefault());
        } catch (Exception ex) {
        }
        return properties;
    }

    /**
     * Like the constructor's fid path, but every branch also re-reports registration through
     * syncConfig before startTracking.
     */
    private void requestFid() {
        String fid = PrefsHelper.getStore().getString("__fid_" + appId);
        if (StringUtils.isEmpty(fid)) {
            FidRequester.requestFid(this.appId, "FID IS NULL AND HTTP", new FidRequester.FidCallback() {
                @Override
                public void onSuccess(String fid) {
                    Logger.info("FidUtil.requestFid setFid checkTime setReg onSucess: " + fid);
                    syncConfig();
                    startTracking();
                }

                @Override
                public void onError(String errorMsg) {
                    Logger.info("FidUtil.requestFid setFid checkTime setReg onError: " + errorMsg);
                    syncConfig();
                    startTracking();
                }
            });
        } else {
            Logger.info("FidUtil.fid not null ");
            syncConfig();
            startTracking();
        }
    }

    public static void setDebug(boolean debug) {
        Logger.setEnabled(debug);
    }

    /**
     * Tracks started minus stopped activities to detect when the app leaves the foreground; its
     * flushes and events are process-wide, not per activity.
     */
    public static class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
        private long lastPauseTime = 0;
        private long foregroundStart = SystemClock.elapsedRealtime();
        private int activityCount = 0;

        LifecycleTracker() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Flushes through sendData(3) at most once per 15 seconds of wall time across all
            // activities, and only after DataSender is initialized.
            if (System.currentTimeMillis() - lastPauseTime > 15 * 1000L) { // 大于15s 不管那个activity 进入后台都会进行上报
                lastPauseTime = System.currentTimeMillis();
                if (DataSender.getInstance().isInitialized()) {
                    DataSender.getInstance().sendData(3);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
            // Same once-per-process guards as the constructor, covering contexts that were not
            // Activities.
            if (!configRequested) {
                configRequested = true;
                AppConfig.fetchConfig(SdkConfig.getInstance().appId);
            }
            if (!launchTracked) {
                Map<String, Object> properties = new HashMap<>();
                // Launch goes only to the agent whose app id is the SDK's own; if none exists yet
                // the flag stays false and the next start tries again.
                for (DataAgent appSdk : instances.values()) {
                    if (appSdk.settings.appId.equals(SdkConfig.getInstance().appId)) {
                        launchTracked = true;
                        Logger.info("onActivityStarted launch");
                        appSdk.trackEventMap("launch", properties);
                    }
                }
            }
            // Foreground time restarts when the count goes from 0 to 1.
            if (activityCount == 1) {
                foregroundStart = SystemClock.elapsedRealtime();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            // Clamped so an unmatched stop cannot push the count below 0.
            if (activityCount < 0) {
                activityCount = 0;
            }
            // Integer seconds: 40,500 ms in the foreground gives 40, which is over 15, so
            // eas_app_end is sent with __play_time 40; 15,999 ms gives 15 and sends nothing.
            if (activityCount == 0 && foregroundStart != 0) {
                long time = (SystemClock.elapsedRealtime() - foregroundStart) / 1000L;
                if (time > 15) {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("__play_time", time);
                    for (DataAgent appSdk : instances.values()) {
                        if (appSdk.appId.equals(SdkConfig.getInstance().appId)) {
                            appSdk.trackEventMap("eas_app_end", properties);
                        }
                    }

                }
            }
        }
    }

    private static void checkUrl(String eventUrl) {
        if (StringUtils.isEmpty(eventUrl)) {
            return;
        }
        URL url;
        try {
            url = new URL(eventUrl);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        // Only validates the URL; its parts are not used further.
        String protocol = url.getProtocol();
        String host = url.getHost();
        String port = url.getPort() > 0 ? (":" + url.getPort()) : "";
    }

    /**
     * Drops the event when disabled, unnamed or listed in settings.disabledEvents. Otherwise the
     * super properties are loaded first and the caller's properties copied onto them; a copy
     * failure is only logged and the event is still queued.
     */
    public void trackEvent(String eventName, JSONObject properties) {
        if (!isEnabled()) {
            Logger.info("app enable:" + isEnabled());
            return;
        }
        if (StringUtils.isEmpty(eventName)) {
            Logger.info("eventName is NULL");
            return;
        }
        if (settings.disabledEvents.contains(eventName)) {
            Logger.info("disable event:" + eventName);
            return;
        }
        JSONObject eventProperties = buildCommonProps();

        if (null != properties) {
            try {
                JsonDateConverter.copyWithDates(properties, eventProperties, TimeZone.getDefault());
            } catch (Exception ex) {
                Logger.info("mergeJSONObject" + ex.getMessage());
            }
        }
        EventRecord eventRecord = new EventRecord();
        eventRecord.appIdOfEvent = this.appId;
        eventRecord.eventName = eventName;
        eventRecord.properties = eventProperties;
        enqueueEvent(eventRecord);
    }

    /**
     * A null map stays null rather than becoming an empty object.
     */
    public void sendEventMap(String eventType, Map<String, Object> properties) {
        sendEvent(eventType, properties != null ? new JSONObject(properties) : null);
    }

    /**
     * Unlike trackEvent, this adds no super properties and skips the name and disabled-event
     * checks; eventType goes into type and the record is queued as user data.
     */
    public void sendEvent(String eventType, JSONObject properties) {
        if (!isEnabled()) {
            Logger.info("app enable:" + isEnabled());
            return;
        }
        EventRecord eventRecord = new EventRecord();
        eventRecord.appIdOfEvent = this.appId;
        eventRecord.type = eventType;
        eventRecord.properties = properties;
        enqueueData(eventRecord);
    }

    public void userAdd(Map<String, Object> properties) {
        sendEventMap("user_add", properties);
    }

    public void userSet(Map<String, Object> properties) {
        sendEventMap("user_set", properties);
    }

    public void userSetOnce(Map<String, Object> properties) {
        sendEventMap("user_setonce", properties);
    }

    public void trackEventMap(String eventName, Map<String, Object> properties) {
        trackEvent(eventName, properties != null ? new JSONObject(properties) : null);
    }

    /**
     * A null or unparsable stored string yields an empty object.
     */
    public JSONObject getSuperProperties() {
        synchronized (lock) {
            JSONObject properties = new JSONObject();
            String superProperties = PrefsHelper.getStore()
                    .getString("__super_pros" + this.appId);
            if (null != superProperties) {
                try {
                    properties = new JSONObject(superProperties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return properties;
        }
    }

    /**
     * Needs both finished process setup and a status of 1 for this app.
     */
    boolean isEnabled() {
        if (!initialized) {
            return false;
        }
        return settings.status == 1;
    }
}

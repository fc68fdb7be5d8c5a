/*
 * Stores analytics records in a local database on a bounded thread pool and uploads them in
 * batches, with a separate timed upload for an older cached format. Each record call hands the
 * entry to a pool task that builds JSON and saves it. Once the stored count reaches the configured
 * batch size, that task triggers an upload. Uploads go through sendDuplicateData, which allows one
 * attempt per two seconds and needs both network and a synced server clock. The pending body is
 * kept in preferences, so a failed request resends the same digest-tagged payload. The static
 * ready flags are cleared before a post and set back when the request ends, so only one upload of
 * each kind runs at a time; init must run first because it assigns dbHelper.
 */
package datareport;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import analytics.AppSettings;
import analytics.EventRecord;
import analytics.SdkConfig;

import app.net.EventDataBuilder;
import app.net.HashUtils;
import app.net.HttpClient;
import app.net.NetworkStateManager;
import app.net.PrefsHelper;
import app.net.ServerClock;
import app.net.StringUtils;

import app.cache.Logger;

/**
 * 数据发送管理类
 */
public class DataSender {

    /**
     * Assigned only in init and used by every save, send and clean path.
     */
    private static DataStore dbHelper;
    /**
     * Created only when init finds the database file already present; read by sendV3Data.
     */
    private static LegacyCache legacyCache;

    // 当前没有正在进行的发送请求时为true
    private static volatile boolean readyToSend = true;
    /**
     * Same in-flight guard as readyToSend, but for the V3 upload path only.
     */
    private static volatile boolean readyToSendV3 = true;

    /**
     * Digest of the body currently pending under "data_cache_yf", persisted as "__cacheMd_yf";
     * restoreState sets it to "UNKNOWN" when nothing is stored.
     */
    private static volatile String cacheDigest;

    /**
     * Three core threads, up to five, extra threads idle out after one second, queue of 50; when
     * the queue is full and five threads are busy, execute throws and the callers log and drop the
     * task.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 5, 1, TimeUnit.SECONDS,
            new LinkedBlockingDeque<Runnable>(50));

    /**
     * Number of attempts made for the pending body, persisted as "__requestsum_yf", sent in each
     * request and reset to 0 after a success.
     */
    private static AtomicInteger requestCount;

    /**
     * Digest of the last body the server accepted, persisted as "__sucessMd_yf" and sent with
     * every request.
     */
    private static volatile String successDigest;

    /**
     * Maps a payload digest to the server-clock seconds when it was recorded; only key presence is
     * read, to decide whether an attempt is counted.
     */
    private HashMap digestTimes = new HashMap();

    /**
     * Wall-clock milliseconds of the last call that passed the two-second gate in
     * sendDuplicateData.
     */
    private long lastSendTime = 0;

    private static boolean initialized = false;

    protected DataStore createDatabase(Context context) {
        return DataStore.getInstance(context);
    }

    protected LegacyCache createV3Cache(Context context) {
        return LegacyCache.create(context);
    }

    /**
     * Runs its body once per process: it restores counters and opens the store. When the database
     * file exists, it starts a timer whose first V3 upload is after 5 s and then every
     * uploadGapSeconds (60 gives 60000 ms). sendV3Data deletes the file once nothing is left, and
     * the next tick then cancels the timer.
     */
    public void init(final Context context) {
        if (!initialized) {
            initialized = true;

            restoreState();

            dbHelper = createDatabase(context);

            if (dbHelper.databaseExists(context)) {
                legacyCache = createV3Cache(context);
                //发送V3数据

                try {
                    final Timer scheduler = new Timer();
                    scheduler.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!dbHelper.databaseExists(context)) {
                                Logger.info("senddata v3 db file not find timer cancel");
                                if (scheduler != null) {
                                    scheduler.cancel();
                                }
                            } else {
                                try {
                                    sendV3Data(context);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 5000L, SdkConfig.uploadGapSeconds * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Both record methods overwrite appId with a kind label that saveRecord later receives, then
     * queue the save.
     */
    public void recordUser(EventRecord entry) {
        entry.appId = "user";
        saveData(entry);
    }

    /**
     * 保存数据
     */
    public void recordEvent(EventRecord entry) {
        entry.appId = "event";
        saveData(entry);
    }


    private static DataSender instance;

    /**
     * Creates the shared instance on the first call; the constructor is private.
     */
    public static DataSender getInstance() {
        if (instance == null) {
            instance = new DataSender();
        }
        return instance;
    }

    private DataSender() {
    }

    /**
     * 清理本地数据库过期数据
     */
    public static void cleanOldData() {
        // Cutoff is server time minus lastTimeStamp when that is set, otherwise minus
        // lifetimeMillis; e.g. now 10,000,000 ms and lifetime 3,600,000 gives 6,400,000, passed to
        // deleteExpired. Needs init to have set dbHelper.
        long timestamp = 0;
        if (SdkConfig.lastTimeStamp == 0) {
            timestamp = ServerClock.getInstance().getTimeMillis() - SdkConfig.lifetimeMillis;
        } else {
            timestamp = ServerClock.getInstance().getTimeMillis() - SdkConfig.lastTimeStamp;
        }
        Date date = new Date(timestamp);
        DateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss.SSS");
        sDateFormat.format(date);
        Logger.info("clean data befor time:" + sDateFormat.format(date));
        dbHelper.deleteExpired(timestamp);
    }


    /**
     * A stored count of -1 starts the counter at 0, and blank digests become "UNKNOWN". Putting
     * cacheDigest into digestTimes lets a body left pending by a previous run keep counting
     * attempts.
     */
    private void restoreState() {
        if (PrefsHelper.getStore().getInt("__requestsum_yf") == -1) {
            requestCount = new AtomicInteger(0);
        } else {
            requestCount = new AtomicInteger(PrefsHelper.getStore().getInt("__requestsum_yf"));
        }
        successDigest = PrefsHelper.getStore().getString("__sucessMd_yf");
        if (StringUtils.isBlank(successDigest)) {
            successDigest = "UNKNOWN";
        }
        cacheDigest = PrefsHelper.getStore().getString("__cacheMd_yf");
        if (StringUtils.isBlank(cacheDigest)) {
            cacheDigest = "UNKNOWN";
        }
        digestTimes.put(cacheDigest, ServerClock.getInstance().getTimeMillis() / 1000);
    }

    private void checkAndSend() {
        // Sends with type 2 only when the stored count has reached batchSize, e.g. 50 records with
        // batchSize 50.
        if (dbHelper.getEventCount() >= SdkConfig.batchSize) {
            try {
                sendDuplicateData(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送数据
     *
     * @param sendArg 发送数据的时机 1:定时发送
     *                2:分批发送达上限
     *                3:onPuase周期发送
     *                4:flush的时候
     */
    public void sendData(final int sendArg) {
        // Skips queuing while an upload is in flight; sendDuplicateData checks the flag again,
        // since it may change before the task runs.
        if (readyToSend) {
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendDataSafely(sendArg);
                    }
                });
            } catch (Exception e) {
                Logger.error("sendData threadPoolExecutor execute failed exception: " + e.getMessage());
            }
        }
    }

    /**
     * 在子线程中发送数据，捕获所有异常并打印。
     */
    private void sendDataSafely(int sendArg) {
        try {
            sendDuplicateData(sendArg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the pool rejects the task, the entry is logged and not stored.
     */
    private void saveData(EventRecord entry) {
        try {
            executor.execute(new SaveDataTask(entry));
        } catch (Exception e) {
            Logger.error("Save data threadPoolExecutor execute failed exception: " + e.getMessage());
        }
    }

    private void checkSend() {
        if (readyToSend) {
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        checkAndSend();
                    }
                });
            } catch (Exception e) {
                Logger.error("checkSend threadPoolExecutor execute failed exception: " + e.getMessage());
            }
        }
    }

    /**
     * 定时发送3.0数据，无待发送数据时清理3.0数据
     */
    private void sendV3Data(final Context context) {
        // Needs network and a synced clock. It reuses a body left in "data_cache" by an earlier
        // failed post, otherwise prefixes the legacy cache data with its MD5 and "#". With no data
        // at all, it deletes the database file, which stops the init timer.
        boolean isNetworkAvailable = NetworkStateManager.getInstance().isNetworkAvailable();
        boolean isCalibrated = ServerClock.getInstance().isSynced();
        Logger.info("Test--DBV3--send check v3 isNetworkAvailable:" + isNetworkAvailable + ",isCalibrated:" + isCalibrated + " ,hasSendv3: " + readyToSendV3);
        if (isNetworkAvailable && isCalibrated) {
            if (!readyToSendV3) {
                return;
            }
            readyToSendV3 = false;

            String eventData = PrefsHelper.getStore().getString("data_cache");

            if (StringUtils.isBlank(eventData)) {
                if (legacyCache == null) return;
                String data = legacyCache.getCachedData();
                if (StringUtils.isBlank(data)) {
                    dbHelper.deleteDatabaseFile(context);
                    readyToSendV3 = true;
                    return;
                } else {
                    String digest = HashUtils.md5(data);
                    eventData = digest + "#" + data;
                }
            }

            if (StringUtils.isBlank(eventData)) {
                dbHelper.deleteDatabaseFile(context);
                readyToSendV3 = true;
                return;
            } else {
                // Stored before posting, so an error or restart resends the identical body on the
                // next tick; only onSuccess removes it.
                PrefsHelper.getStore().putString("data_cache", eventData);
                long timestamp = ServerClock.getInstance().getTimeMillis() / 1000;
                // Final body is "seconds#digest#data".
                final String params = timestamp + "#" + eventData;
                try {
                    HttpClient.post(HttpClient.getUrlForAppidCom("V3DATA", SdkConfig.getInstance().appId), null, params, false, new HttpClient.ResponseCallback() {
                        @Override
                        public void onError(HttpClient.HttpResult result) {
                            Logger.info("Test--DBV3--send error:" + result.statusCode + ":" + result.body);
                            readyToSendV3 = true;
                        }

                        @Override
                        public void onSuccess(HttpClient.HttpResult result) {

                            PrefsHelper.getStore().remove("data_cache");
                            Logger.info("Test--DBV3--send success:" + params);
                            readyToSendV3 = true;
                        }
                    });
                } catch (Exception e) {
                    Logger.error("Test--DBV3--send error:" + e.getMessage());
                    readyToSendV3 = true;
                }
            }
        }
    }

    /**
     * Synchronized, so the timer thread and pool threads run it one at a time. Calls at 1000 ms
     * and 2500 ms: the second is dropped because 1500 < 2000. lastSendTime is updated before the
     * network, clock and fid checks, so a call rejected by those still blocks the next two
     * seconds.
     */
    private synchronized void sendDuplicateData(int v) {
        switch (v) {
            case 1:
                Logger.info("duplicate sendData type is time gap");
                break;
            case 2:
                Logger.info("duplicate sendData type is limit");
                break;
            case 3:
                Logger.info("duplicate sendData type is pause");
                break;
            case 4:
                Logger.info("duplicate sendData type is flush");
                break;
        }
        // Uses the device clock for the gate, while payload times use ServerClock.
        if (System.currentTimeMillis() - lastSendTime < 2000) {
            Logger.info(" two seconds dones't sendData type:" + v);
            return;
        }
        lastSendTime = System.currentTimeMillis();
        boolean isNetworkAvailable = NetworkStateManager.getInstance().isNetworkAvailable();
        boolean isCalibrated = ServerClock.getInstance().isSynced();
        Logger.info("send check v5 isNetworkAvailable:" + isNetworkAvailable + ",isCalibrated:" + isCalibrated + " ,hasSend: " + readyToSend);
        if (isNetworkAvailable && isCalibrated) {
            String appid = AppSettings.getInstance(SdkConfig.getInstance().appId).fid;

            // No upload until AppSettings has a fid; the literal text "null" counts as missing.
            if (StringUtils.isEmpty(appid) || appid.equals("null")) {
                Logger.info("send check v5 fid is null");
                return;
            }
            if (!readyToSend) {
                return;
            }
            readyToSend = false;
            // A pending body from an earlier failed attempt is sent unchanged instead of building
            // a new one from the store.
            String eventData = PrefsHelper.getStore().getString("data_cache_yf");
            if (StringUtils.isBlank(eventData)) {
                String data = dbHelper.buildPayload();
                if (StringUtils.isBlank(data)) {
                    Logger.info("eventData and getEventDatas isBlank");
                    readyToSend = true;
                    return;
                }
                String digest = HashUtils.md5(data);
                eventData = digest + "#" + data;
                // A new body gets its digest recorded and persisted, so retries of it, including
                // after a restart, are counted.
                digestTimes.put(digest, ServerClock.getInstance().getTimeMillis() / 1000);
                cacheDigest = digest;
                PrefsHelper.getStore().putString("__cacheMd_yf", cacheDigest);
            }

            if (StringUtils.isBlank(eventData)) {
                Logger.info("eventData isBlan");
                readyToSend = true;
                return;
            }
            PrefsHelper.getStore().putString("data_cache_yf", eventData);
            long timestamp = ServerClock.getInstance().getTimeMillis() / 1000;
            // cacheDigest is normally a key here, so each attempt increments and persists the
            // count: first try 1, retry 2.
            if (digestTimes.containsKey(cacheDigest)) {
                PrefsHelper.getStore().putInt("__requestsum_yf", requestCount.incrementAndGet());
            }
            // Body format is "seconds#count::successDigest::digest#data", e.g.
            // "1000#1::UNKNOWN::abc#payload".
            final String params = timestamp + "#" + requestCount + "::" + successDigest + "::" + eventData;
            try {
                HttpClient.post(HttpClient.getUrlForAppidCom("V5DATA", SdkConfig.getInstance().appId), null, params, false, new HttpClient.ResponseCallback() {
                    @Override
                    public void onError(HttpClient.HttpResult result) {
                        Logger.info("Test--duplicate--send error:" + result.statusCode + ":" + result.body);
                        readyToSend = true;
                    }

                    @Override
                    public void onSuccess(HttpClient.HttpResult result) {
                        // Status codes from 200 to 300 inclusive count as success; others keep the
                        // pending body for the next attempt.
                        if (result.statusCode > 300) {
                            Logger.info("Test--请求码大于300--send error:" + result.statusCode + ":" + result.body);
                            readyToSend = true;
                            return;
                        } else if (result.statusCode < 200) {
                            Logger.info("Test--请求码小于200--send error:" + result.statusCode + ":" + result.body);
                            readyToSend = true;
                            return;
                        }

                        // On success the pending body is cleared, its digest becomes successDigest
                        // for the next request, and the attempt count returns to 0 in memory and
                        // preferences.
                        PrefsHelper.getStore().remove("data_cache_yf");
                        successDigest = cacheDigest;
                        PrefsHelper.getStore().putString("__sucessMd_yf", successDigest);
                        PrefsHelper.getStore().remove("__cacheMd_yf");
                        digestTimes.remove(cacheDigest);
                        requestCount = null;
                        requestCount = new AtomicInteger(0);
                        PrefsHelper.getStore().putInt("__requestsum_yf", 0);
                        Logger.info("Test--duplicate--onSuccess--sucessMd：" + successDigest + " cacheMd：" + cacheDigest + "\nparams：" + params);
                        readyToSend = true;
                    }
                });
            } catch (Exception e) {
                Logger.error("send error:" + e.getMessage());
                readyToSend = true;
            }
        }
    }

    /**
     * Runs on the pool: it builds the JSON parameters, saves them under the kind label, then
     * queues a batch-size check. Any exception is logged and the entry is not saved.
     */
    private class SaveDataTask implements Runnable {

        private EventRecord entry;

        public SaveDataTask(EventRecord entry) {
            this.entry = entry;
        }

        @Override
        public void run() {
            try {
                JSONObject params = EventDataBuilder.buildParams(entry);

                dbHelper.saveRecord(entry.appId, params);

                checkSend();
            } catch (Exception e) {
                Logger.error("Save data failed exception: " + e.getMessage());
            }
        }
    }

    /**
     * Each call starts another timer that runs a type 1 upload after 5 s and then every
     * uploadGapSeconds. It relies on init having assigned dbHelper.
     */
    public void startTimer() {
        try {
            Timer sdkShutdownTimer = new Timer();
            sdkShutdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        sendDuplicateData(1);//定时发送
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 5000l, SdkConfig.uploadGapSeconds * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

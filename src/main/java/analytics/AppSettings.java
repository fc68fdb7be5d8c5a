/*
 * Keeps one settings object per app id, created lazily by getInstance and cached for the life of
 * the process. Each constructor loads that app's stored ids, active-day count and first start time
 * from the preference store. The first start time lives in both the preference store and the
 * database cache, and the constructor reconciles the two: a zero preference value takes the cached
 * string, while a non-zero one is copied into the cache when the cache has no entry.
 */
package analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cache.Logger;
import app.net.DbCache;
import app.net.PrefsHelper;
import app.net.StringUtils;

public class AppSettings {
    private static final Map<String, AppSettings> instances = new HashMap<>();
    public String appId;
    
    /**
     * Status 1 means enabled; DataAgent.isEnabled accepts exactly this value and drops every event
     * for any other.
     */
    public int status = 1;
    public List<String> disabledEvents = new ArrayList<>(0);
    public String bid = "";
    public String fid = "";
    public int activeDays;
    public long firstStartTime;

    public AppSettings(String appId) {
        this.appId = appId;
        
        this.bid = PrefsHelper.getStore().getString("__bid_" + appId);
        // The per-app fid wins; when it is empty the shared "__fid" key is read instead.
        if (StringUtils.isEmpty(PrefsHelper.getStore().getString("__fid_" + appId))){
            this.fid = PrefsHelper.getStore().getString("__fid");
        }else{
          this.fid = PrefsHelper.getStore().getString("__fid_" + appId);
        }
        this.activeDays = PrefsHelper.getStore().getInt("activite_days_" + appId, 0);
        // The call ensures the config singleton exists. The preference value is read whether or
        // not the database cache is disabled.
        SdkConfig.getInstance();
        this.firstStartTime = PrefsHelper.getStore().getLong("__first_start_time_" + appId, 0);
        if (this.firstStartTime == 0) {
            String firstStartTimeCache = DbCache.getCached("__first_start_time_" + appId);
            if (firstStartTimeCache != null) {
                // Long.parseLong throws NumberFormatException if the cached string is not a plain
                // decimal number, which aborts construction.
                this.firstStartTime = Long.parseLong(firstStartTimeCache);
                Logger.info("当前文件缓存的第一次启动时间为0，数据库缓存的时间不为空 直接使用" + firstStartTime);
            }
        } else {
            if (DbCache.getCached("__first_start_time_" + appId) == null) {
                Logger.info("当前文件缓存的第一次启动时间不是0，数据库缓存的时间也为空，需要进行备份到数据库缓存");
                DbCache.putCached("__first_start_time_" + appId, String.valueOf(firstStartTime));
            }
        }
    }

    /**
     * Lookup and creation both happen under the map's lock, so concurrent callers with the same
     * app id share one object.
     */
    public static AppSettings getInstance(String appId) {
        synchronized (instances) {
            AppSettings settings = instances.get(appId);
            if (settings == null) {
                settings = new AppSettings(appId);
                instances.put(appId, settings);
            }
            return settings;
        }
    }
}

/*
 * Turns an EventRecord into the JSON object uploaded for it. It merges the record's own fields
 * with per-app values from AppSettings, looked up by appIdOfEvent, and device-wide values from
 * SdkConfig. buildParams is the entry point: it lowercases property keys, then picks the event
 * layout when record.appId equals "event" and the user layout otherwise. Blank identifiers are
 * written as JSONObject.NULL, so the key stays present. Each event build advances two persisted
 * counters and each user build advances one, so building a record twice gives different session
 * numbers.
 */
package app.net;

import analytics.AppSettings;
import analytics.EventRecord;
import analytics.SdkConfig;
import app.cache.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDataBuilder {

    /**
     * Builds only the shared device and app fields, without record data, and touches no
     * PrefsHelper counters. A JSONException stops the filling and returns the fields put so far.
     */
    public static JSONObject buildCommonParams(EventRecord record) {
        JSONObject json = new JSONObject();
        try {
            SdkConfig sdkConfig = SdkConfig.getInstance();
            AppSettings appSettings = AppSettings.getInstance(record.appIdOfEvent);
            json.put("__current_version", sdkConfig.channelName);
            json.put("__pkg_name", sdkConfig.packageName);
            json.put("__platform", sdkConfig.logLevel);
            json.put("__sdk_version", sdkConfig.sdkVersion);
            json.put("__os_version", sdkConfig.osVersion);
            json.put("__device_vender", sdkConfig.networkType);
            json.put("__device_model", sdkConfig.ip);
            json.put("__device_type", sdkConfig.deviceType);
            json.put("__did", StringUtils.isNotEmpty(sdkConfig.deviceId) ? sdkConfig.deviceId : JSONObject.NULL);
            json.put("__fid", StringUtils.isNotEmpty(appSettings.fid) ? appSettings.fid : JSONObject.NULL);
            json.put("__store", StringUtils.isNotEmpty(sdkConfig.storeName) ? sdkConfig.storeName : JSONObject.NULL);
            json.put("__reg", StringUtils.isNotEmpty(sdkConfig.region) ? sdkConfig.region : JSONObject.NULL);
            json.put("__language", sdkConfig.language);
            json.put("__first_start_time", appSettings.firstStartTime);
            json.put("appid", record.appIdOfEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Mutates the record: its properties are replaced by the lowercased copy before either layout
     * reads them.
     */
    public  static JSONObject buildParams(EventRecord record) {
        normalizeProps(record);
        if ("event".equals(record.appId)) {
            return buildEventParams(record);
        } else {
            return buildUserParams(record);
        }
    }

    public static JSONObject buildEventParams(EventRecord record) {
        // 构建事件数据逻辑
        JSONObject json = new JSONObject();
        try {
            //1. 业务数据  appid / properties
            json.put("props", record.properties == null ? JSONObject.NULL : record.properties);
            json.put("__appid", record.appIdOfEvent);
            json.put("__event_name", record.eventName);
            // Integer division truncates to whole seconds; for example, serverOffset 12345 gives
            // __event_time 12, while __event_ms keeps 12345.
            json.put("__event_time", record.serverOffset / 1000L);
            json.put("__event_ms", record.serverOffset);
            json.put("elapsed_real_time", record.elapsedTime);
            json.put("__data_status", record.priority);
            //2. 公共参数  设备 SdkConfig
            json.put("__none_id", HashUtils.generateUuid());

            //3. 业务线参数  appSettiings
            AppSettings appSettings = AppSettings.getInstance(record.appIdOfEvent);
            SdkConfig sdkConfig = SdkConfig.getInstance();
            json.put("__bid", StringUtils.isNotEmpty(appSettings.bid) ? appSettings.bid : JSONObject.NULL);
            json.put("__fid", StringUtils.isNotEmpty(appSettings.fid) ? appSettings.fid : JSONObject.NULL);
            json.put("__first_start_time", appSettings.firstStartTime);
            json.put("__activite_days", appSettings.activeDays);
            json.put("__did", StringUtils.isNotEmpty(sdkConfig.deviceId) ? sdkConfig.deviceId : JSONObject.NULL);
            json.put("__environment", sdkConfig.proxyFlag);
            json.put("__os_version", sdkConfig.osVersion);
            json.put("__device_vender", sdkConfig.networkType);
            json.put("__device_model", sdkConfig.ip);
            json.put("__device_type", sdkConfig.deviceType);
            json.put("__dpi_h", sdkConfig.screenHeight);
            json.put("__dpi_w", sdkConfig.screenWidth);
            json.put("__language", sdkConfig.language);
            json.put("__zone", sdkConfig.carrier);
            json.put("__store", StringUtils.isNotEmpty(sdkConfig.storeName) ? sdkConfig.storeName : JSONObject.NULL);
            json.put("__reg", StringUtils.isNotEmpty(sdkConfig.region) ? sdkConfig.region : JSONObject.NULL);
            // Taken from NetworkStateManager when the payload is built, not from the record.
            String networkType = NetworkStateManager.getInstance().getNetworkType();
            json.put("__network_type", StringUtils.isNotEmpty(networkType) ? networkType : JSONObject.NULL);


            json.put("__platform", sdkConfig.logLevel);
            json.put("__pkg_name", sdkConfig.packageName);
            json.put("__current_version", sdkConfig.channelName);
            json.put("__sdk_version", sdkConfig.sdkVersion);
            // 每次构建时 session id 与 lifetime session id 计数各自增 1
            json.put("__session_id", PrefsHelper.incrementCounter("__session_id_" + record.appIdOfEvent, 1));
            String localTime = ServerClock.getInstance().formatLocalTime("yyyy-MM-dd HH:mm:ss");
            json.put("__local_time", localTime);
            // The event and user layouts use different key prefixes, so their lifetime counters
            // advance independently per appid. Before PrefsHelper.init, both counters read as 0.
            json.put("__lifetime_session_id", PrefsHelper.incrementCounter("event__lifetime_session_id" + record.appIdOfEvent, 1));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * User layout: record fields plus identity and SDK fields, with no device, screen, locale or
     * network details. It advances only the lifetime counter.
     */
    public static JSONObject buildUserParams(EventRecord record) {
        //1. 业务数据
        JSONObject json = new JSONObject();
        try {
            json.put("__appid", record.appIdOfEvent);
            json.put("__data_type", record.type);
            json.put("props", record.properties == null ? JSONObject.NULL : record.properties);
            json.put("__event_time", record.serverOffset / 1000L);
            json.put("__event_ms", record.serverOffset);
            json.put("elapsed_real_time", record.elapsedTime);
            json.put("__data_status", record.priority);
            //3. 业务线参数
            AppSettings appSettings = AppSettings.getInstance(record.appIdOfEvent);
            SdkConfig sdkConfig = SdkConfig.getInstance();
            json.put("__bid", StringUtils.isNotEmpty(appSettings.bid) ? appSettings.bid : JSONObject.NULL);
            json.put("__fid", StringUtils.isNotEmpty(appSettings.fid) ? appSettings.fid : JSONObject.NULL);
            json.put("__none_id", HashUtils.generateUuid());
            json.put("__did", StringUtils.isNotEmpty(sdkConfig.deviceId) ? sdkConfig.deviceId : JSONObject.NULL);
            json.put("__environment", sdkConfig.proxyFlag);

            json.put("__platform", sdkConfig.logLevel);
            json.put("__pkg_name", sdkConfig.packageName);
            json.put("__current_version", sdkConfig.channelName);
            json.put("__sdk_version", sdkConfig.sdkVersion);
            json.put("__lifetime_session_id", PrefsHelper.incrementCounter("user__lifetime_session_id" + record.appIdOfEvent, 1));


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;

    }

    /**
     * 将 record.properties 的 key 转为小写，并覆盖原始 properties
     *
     * @param record 待处理的记录
     */
    public static void normalizeProps(EventRecord record) {
        if (record == null || record.properties == null) {
            return;
        }

        JSONObject props = record.properties;
        Iterator<String> keys = props.keys();
        Map<String, Object> map = new HashMap<>();

        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object value = record.properties.get(key);
                // Keys that differ only in case collide: "Name" and "name" both become "name", and
                // whichever is iterated last wins. toLowerCase() uses the default locale, and a
                // key whose value cannot be read is logged and dropped.
                map.put(key.toLowerCase(), value);
            } catch (JSONException e) {
                Logger.error("parse error:" + e.getMessage());
            }
        }
        // The record now points to a new object, and any holder of the old properties object still
        // sees the original keys.
        record.properties = new JSONObject(map);
    }

}

/*
 * Keeps a process-wide string map that is loaded from and saved to the DataStore as one JSON
 * document under key 1, shaped as {"cachmap":[{"k":...,"v":...}]}. The initial load and every save
 * run on one single-thread executor. The load is queued in the constructor, so it finishes before
 * any later put is applied or written. Reads go straight to the map and do not wait, so a key can
 * read as null until the load task has run.
 */
package app.net;

import android.content.Context;

import datareport.DataStore;
import app.cache.Logger;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbCache {


    private ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();
    private static DbCache instance;
    private DataStore db = null;
    ExecutorService executor = Executors.newSingleThreadExecutor();

    DbCache(Context context) {
        init(context);
    }

    /**
     * Synchronized, so concurrent first calls share one instance; later contexts are ignored.
     */
    public static synchronized DbCache getInstance(Context context) {
        if (instance == null) {
            instance = new DbCache(context);
        }
        return instance;
    }


    /**
     * Returns an empty string when getInstance has never been called, but null when the instance
     * exists and the key is absent.
     */
    public static String getCached(String k) {
        String v = "";
        if (instance != null) {
            v = instance.get(k);
        }
        return v;
    }

    /**
     * Silently drops the pair until getInstance has created the instance.
     */
    public static void putCached(String k, String v) {
        if (instance != null) {
            instance.putSafely(k, v);
        }

    }

    public String get(String key) {
        return cache.get(key);
    }

    public void init(final Context context) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // db is assigned only here, on the executor thread. If this call throws, db
                    // stays null and later saves update only the map.
                    db = DataStore.getInstance(context);
                    try {
                        String cacheData = db.loadJson(1);
                        if (!StringUtils.isEmpty(cacheData)) {
                            JSONObject cacheObj = new JSONObject(cacheData);
                            JSONArray cacheArr = cacheObj.optJSONArray("cachmap");
                            // Entries with an empty or missing k are skipped, and a missing v is
                            // stored as an empty string. Any parse failure, including a document
                            // without cachmap, ends the load silently and keeps the entries
                            // already put.
                            for (int i = 0; i < cacheArr.length(); i++) {
                                JSONObject obj = new JSONObject(cacheArr.getString(i));
                                String k = "";
                                String v = "";
                                if (obj.has("k")) {
                                    k = obj.getString("k");
                                }
                                if (obj.has("v")) {
                                    v = obj.getString("v");
                                }
                                if (!StringUtils.isEmpty(k) && cache != null) {
                                    cache.put(k, v);
                                }
                            }
                            Logger.info("DBCachUtil 初始化获取数据库中缓存保存到map " + cacheArr.toString());
                        } else {
                            Logger.info("DBCachUtil 初始化获取数据库种缓存数据为空 ");
                        }
                    } catch (Exception e) {
                    }


                }
            });
        } catch (Exception e) {
            Logger.info("DBCachUtil 初始化获 error " + e.getLocalizedMessage());
        }
    }

    /**
     * Logs any exception from scheduling instead of letting it reach the caller.
     */
    public void putSafely(String k, String v) {
        try {
            putAndSave(k, v);
        } catch (Exception e) {
            Logger.info(e.getMessage());
        }
    }

    /**
     * Each call rewrites the whole map as a fresh document, so the stored record mirrors the map
     * as of that save; for example, three keys give a cachmap array of three objects.
     */
    public void putAndSave(String key, String value) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (cache == null) {
                        return;
                    }
                    cache.put(key, value);
                    //如果获取db实例异常时不缓存
                    if (db == null) {
                        return;
                    }
                    JSONArray cacheArr = new JSONArray();
                    for (ConcurrentHashMap.Entry<String, String> entry :
                            cache.entrySet()) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.putOpt("k", entry.getKey());
                            obj.putOpt("v", entry.getValue());
                        } catch (JSONException e) {
                            Logger.info(e.getMessage());
                        }
                        cacheArr.put(obj);
                    }
                    JSONObject cacheObj = new JSONObject();
                    try {
                        cacheObj.putOpt("cachmap", cacheArr);
                        db.updateJson(1, cacheObj.toString());
                        Logger.info("当前保存所有缓存数据到数据库" + cacheObj);
                    } catch (JSONException e) {
                        Logger.info(e.getMessage());
                    } catch (Exception e) {
                        Logger.info(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Logger.info("DBCachUtil 初始化获 error " + e.getLocalizedMessage());
        }
    }


}

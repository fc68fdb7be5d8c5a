/*
 * Buffers analytics records as JSON text in two SQLite tables, event and user, and keeps one more
 * table, data, that holds cached JSON rows keyed by an integer id. saveRecord inserts a row
 * stamped with server time only while the helper reports room. queryRecords reads rows past a
 * persisted last id, patches each record's fields, then deletes every row up to the last id read
 * and persists that id in static fields and prefs. buildPayload joins the merged user records from
 * getUserRecords and one batch of events into a {"u","e"} object and gzip-base64 encodes it.
 * deleteExpired purges rows by creation time, and on a SQLite error it deletes the file and resets
 * the saved ids.
 */
package datareport;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.AppSettings;
import analytics.SdkConfig;
import app.cache.Logger;
import app.net.HttpClient;
import app.net.PrefsHelper;
import app.net.ServerClock;
import app.net.StringUtils;

/**
 * 数据库存储工具类
 *
 */
public class DataStore {
    /**
     * Only queryRecords synchronizes on this object, so two batch reads cannot pick up the same
     * rows before they are deleted; the other methods do not take it.
     */
    private Object lock= new Object();
    private DbHelper helper;//创建数据库的对象
    /**
     * Highest event __id already handed out by queryRecords, kept in the prefs key
     * sdk_even_lastId; null or empty means the next read starts from the first row. Being static,
     * it is shared by every instance.
     */
    private static volatile String lastEventId;
    private static volatile String lastUserId;
    private static DataStore instance;

    /**
     * Saved ids are loaded only while the static fields are still null, so values already set in
     * memory win over prefs.
     */
    DataStore(Context context) {
        helper = new DbHelper(context, "easpro_data_five");
        if(lastEventId==null){
            lastEventId=PrefsHelper.getStore().getString("sdk_even_lastId");
        }
        if(lastUserId==null){
            lastUserId=PrefsHelper.getStore().getString("sdk_user_lastId");
        }
    }
    /**
     * Exact decimal sum through BigDecimal, e.g. "1.5" and "2" give "3.5"; non-numeric text throws
     * NumberFormatException, which mergeProps catches for that key.
     */
    private String addNumericStrings(String num1, String num2) {
        BigDecimal decimal1 = new BigDecimal(num1);
        BigDecimal decimal2 = new BigDecimal(num2);
        return String.valueOf(decimal1.add(decimal2));
    }

    private boolean hasCapacity() {
        return helper.hasRoom();
    }

    /**
     * Lazy singleton under the class lock; the context is used only by the first call, and later
     * calls return the same instance whatever context they pass.
     */
    public static synchronized DataStore getInstance(Context context) {
        if (instance == null) {
            instance = new DataStore(context);
        }
        return instance;
    }

    //判断是否是数字
    private boolean isNumeric(String str) {
        // The pattern is tested against BigDecimal's canonical text, not the raw input: "+5" and
        // "007" pass as "5" and "7", while "1e3" becomes "1E+3" and fails, and " 5" fails to parse
        // at all.
        Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
        try {
            str = new BigDecimal(str).toString();
        } catch (Exception e) {
            return false;
        }
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Merges the props of newRecord into previousRecord's props, mutating them, then stores the
     * result in newRecord and returns it. Other fields come from newRecord. user_setonce keeps
     * existing keys, user_set overwrites, and user_add sums numbers. For user_add, non-numeric
     * values are left out. For any other type, newRecord's props are replaced by previousRecord's.
     */
    private JSONObject mergeProps(String dataType,JSONObject previousRecord, JSONObject newRecord) {
        JSONObject previousProps = previousRecord.optJSONObject("props");
        JSONObject newProps = newRecord.optJSONObject("props");

        if (previousProps == null) {
            previousProps = new JSONObject();
        }
        if (newProps == null) {
            newProps = new JSONObject();
        }

        // Only the new record's keys are visited; previousProps is the object held by the earlier
        // record, so it is changed in place.
        Iterator<String> keys = newProps.keys();
        while (keys.hasNext()) {
            String iteratorKey = keys.next();
            try {
                Object value = newProps.opt(iteratorKey);
                // With user_setonce the first value seen for a key is kept; later records can only
                // add keys that are still absent.
                if ("user_setonce".equals(dataType) && !previousProps.has(iteratorKey)) {
                    previousProps.put(iteratorKey, value);
                } else if ("user_set".equals(dataType)) {
                    previousProps.put(iteratorKey, value);
                } else if ("user_add".equals(dataType) && isNumeric(value.toString())){
                    // Existing values are summed as text, e.g. previous "3" and new 2 store "5".
                    // If the previous value is not a number, BigDecimal throws and the key keeps
                    // its old value.
                    if (previousProps.has(iteratorKey)) {
                        previousProps.put(iteratorKey, addNumericStrings(
                                toAsciiDigits(String.valueOf(previousProps.get(iteratorKey))),
                                toAsciiDigits(value.toString()))
                        );
                    } else {
                        if (isNumeric(value.toString())) {
                            // A first numeric value is stored as a string of converted digits, so
                            // later sums always start from text.
                            previousProps.put(iteratorKey,toAsciiDigits(value.toString()));
                        } else {
                            previousProps.put(iteratorKey, value);
                        }
                    }
                }
            } catch (JSONException | NumberFormatException e) {
                // A failure skips only the current key; the remaining keys are still merged.
                continue;
            }
        }

        try {
            // The returned record keeps the newer record's other fields, such as event times, but
            // its props are now the same object as the previous record's.
            newRecord.put("props", previousProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newRecord;
    }

    /**
     * Characters with code 1632 through 1641 become the digits 0 to 9 (code minus 1632, appended
     * as an int), e.g. 1635 gives "3"; every other character is copied unchanged.
     */
    private String toAsciiDigits(String str) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            int c = str.charAt(i);
            if (c > 1631 && c < 1642) {
                c = c - 1632;
                buffer.append(c);
            } else {
                buffer.append((char) c);
            }
        }
        return buffer.toString();
    }


    /**
     * 根据过期时间删除数据数据
     *
     * @param expiredTimestamp 时间戳
     */
    public void deleteExpired(long expiredTimestamp) {
        // creattime holds the milliseconds from ServerClock at insert, so the threshold must use
        // that unit; rows at or before it go from both tables.
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            database
                    .delete("event", "creattime <= " + expiredTimestamp, null);
            database
                    .delete("user", "creattime <= " + expiredTimestamp, null);
        } catch (SQLiteException e) {
            Logger.error(
                    "Could not clean timed-out records. Re-initializing database."
                            + e.getMessage());
            // On failure the whole database file is removed. The helper recreates the tables
            // through onCreate on next open, so ids start again at 1 and the saved last ids go.
            helper.deleteDatabase();
            // Clearing both the fields and the prefs keys matters: a kept id of 500 would make
            // queryRecords filter on __id > 500 and skip rows 1 to 500 of the new table.
            lastEventId = null;
            lastUserId = null;
            PrefsHelper.getStore().remove("sdk_even_lastId");
            PrefsHelper.getStore().remove("sdk_user_lastId");
        }
    }

    /**
     * 删除文件
     * @param context
     */
    public void deleteDatabaseFile(Context context){
        // Works on the file named easpro_data in the app's database folder; the helper's own file
        // is easpro_data_five.
        File file = context.getDatabasePath("easpro_data");
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * 查询指定表的数据，并删除已读取的数据
     * @param tableName
     */
    public JSONArray queryRecords(String tableName,int maxEventsPerFlush) {
        synchronized (lock) {
            JSONArray jsonArray=new JSONArray();
            SQLiteDatabase database = null;
            Cursor cursor = null;
            String lastId = null;
            String limitStr = "";
            // -1 means no limit; any other value is appended as LIMIT n, e.g. 50 gives " LIMIT
            // 50", and 0 would return no rows.
            if (maxEventsPerFlush == -1) {
                limitStr = "";
            } else {
                limitStr = " LIMIT " + maxEventsPerFlush;
            }
            try {
                database = helper.getReadableDatabase();
                // Ascending __id makes the last row read the highest id, which bounds the delete
                // in the finally block.
                String sql = "SELECT * FROM " + tableName + " ORDER BY __id ASC " + limitStr;
                // The saved-id filter applies only to the event and user tables; any other table
                // name uses the unfiltered query.
                if (StringUtils.isNotEmpty(lastEventId) && tableName.equals("event")) {
                    sql = "SELECT * FROM " + tableName + " WHERE __id > " + lastEventId + " ORDER BY __id ASC " + limitStr;
                } else {
                    if (StringUtils.isNotEmpty(lastUserId) && tableName.equals("user")) {
                        sql = "SELECT * FROM " + tableName + " WHERE __id > " + lastUserId + " ORDER BY __id ASC " + limitStr;
                    }
                }
                cursor = database.rawQuery(sql, null);
                if (null == cursor) {
                    // With no cursor, lastId stays null, so the finally block deletes nothing.
                    return jsonArray;
                }
                while (cursor.moveToNext()) {
                    if (cursor.isLast()) {
                        // Only the final row of this page sets lastId, whether or not its JSON
                        // later parses.
                        lastId = cursor.getString(cursor.getColumnIndex("__id"));

                    }
                    Logger.debug(tableName + " 的ID:" + cursor.getString(cursor.getColumnIndex("__id")));

                    JSONObject dataJson = null;
                    try {
                        dataJson = new JSONObject(cursor.getString(cursor.getColumnIndex("__data")));
                        // 如果fid数据为空，则添加上fid数据
                        String currentFid=dataJson.optString("__fid");
                        // optString yields "" for a missing key, and the literal text "null" is
                        // treated the same way; both get the fid from AppSettings for the current
                        // SdkConfig appId.
                        if(StringUtils.isEmpty(currentFid)||currentFid.equals("null")){
                            dataJson.put("__fid",AppSettings.getInstance(SdkConfig.getInstance().appId).fid);
                            Logger.debug("{TEST}-FID-当前fid为空-设置fid到数据里："+dataJson.toString());
                        }

                        // 如果__reg字段为空，则获取地区存放到__reg字段里
                        try {
                            if ("user".equals(tableName)) {
                                JSONObject propJobj = dataJson.optJSONObject("props");
                                // Only user records that already carry __reg with an empty or
                                // "null" value are filled, from SdkConfig's region or
                                // JSONObject.NULL when that is empty. A record without props
                                // throws here, which the inner catch logs, and the row is still
                                // sent.
                                if (propJobj.has("__reg")) {
                                    String regStr = propJobj.getString("__reg");
                                    if (StringUtils.isEmpty(regStr) || regStr.equals("null")) {
                                        propJobj.put("__reg", StringUtils.isNotEmpty(SdkConfig.getInstance().region)?SdkConfig.getInstance().region:JSONObject.NULL);
                                        dataJson.put("props", propJobj);
                                    }
                                } else {
                                    Logger.debug("this is user not has geo");
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Logger.debug("chanager geo is exection:"+e.getLocalizedMessage());
                        }


                        /** 用户登录 (__first_start_time ,__activite_days) 添加用户活跃天数**/
                        if (1 == dataJson.optInt("__data_status") && ServerClock.getInstance().synced) {
                            long pasttime = dataJson.optLong("elapsed_real_time");
                            long runTime = SystemClock.elapsedRealtime();
                            //重启手机了，则不做新事件更改
                            if(pasttime>0&&pasttime<runTime){
                                long currentpast = SystemClock.elapsedRealtime() - pasttime;
                                long currentTime = ServerClock.getInstance().getTimeMillis() - currentpast;
                                dataJson.put("__event_time", currentTime / 1000);
                                dataJson.put("__event_ms", currentTime);
                                dataJson.put("__data_status",3);
                            }

                            // __first_start_time is filled only when the key exists and is zero or
                            // negative, using the settings of the record's own __appid.
                            if (dataJson.has("__first_start_time")) {
                                if (dataJson.optLong("__first_start_time") <= 0) {
                                    AppSettings settings = AppSettings.getInstance(dataJson.optString("__appid"));
                                    dataJson.put("__first_start_time", settings.firstStartTime);
                                }
                            }

                            // Event records always take the active-day count current at read time,
                            // replacing whatever they held.
                            if ("event".equals(tableName)) {
                                AppSettings settings = AppSettings.getInstance(dataJson.optString("__appid"));
                                dataJson.put("__activite_days", settings.activeDays);
                                Logger.error("TESTACTIV--当前修改了活跃天数" + settings.activeDays);
                            }
                        }
                        /**用户登录**/

                        dataJson.remove("elapsed_real_time");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error("parse json error:" + e.getMessage());
                    }
                    // A row whose __data fails to parse is left out, but its id still falls under
                    // the delete below, so it is dropped for good. A record that fails after
                    // parsing is still added with the changes made so far.
                    if (null != dataJson) {
                        jsonArray.put(dataJson);
                    }
                }
            } catch (Exception e) {
                // Whatever was collected is still returned, and the finally block still deletes up
                // to lastId if one was set.
                Logger.error("getData Exception error:" + e.getMessage());
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                if (lastId != null) {
                    try {
                        // Deletes every row with id at or below the last one read, including rows
                        // left out above.
                        helper.getWritableDatabase().delete(tableName, "__id <= " + lastId, null);
                    } catch (SQLiteException e) {
                        Logger.error("cleanData error:" + e.getMessage());
                    } catch (Exception e) {
                        Logger.error("cleanData error:" + e.getMessage());
                    } finally {
                        // The id is saved even when the delete fails, so rows left behind are kept
                        // out of later reads by the __id filter.
                        if (tableName.equals("event")) {
                            Logger.debug("Even事件 最后一条数据的编号：" + lastId);
                            lastEventId = lastId;
                            PrefsHelper.getStore().putString("sdk_even_lastId", lastId);
                        }
                        if (tableName.equals("user")) {
                            Logger.debug("USER事件 最后一条数据的编号：" + lastId);
                            lastUserId = lastId;
                            PrefsHelper.getStore().putString("sdk_user_lastId", lastId);
                        }
                    }
                }
            }
            return jsonArray;
        }
    }

    /**
     * 获取event表里的总数量
     * @return
     */
    public int getEventCount(){
        // -1 means the count failed; 0 means the table is empty.
        int result=-1;
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try{
            database=helper.getWritableDatabase();
            cursor=database.rawQuery("SELECT COUNT(*) FROM event" ,null);
            cursor.moveToFirst();
            result=cursor.getInt(0);
        }catch (Exception e){
            Logger.error("getEventCount error:" + e.getMessage());
        }finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            }catch (Exception e){

            }
        }
        return result;
    }

    /*
    获取数据并返回
     */
    public String buildPayload(){
        // Every user row is read, but events only up to SdkConfig.batchSize. Both reads delete
        // their rows, so the returned string is the only copy of the data.
        JSONArray userJsonArray = getUserRecords();
        JSONArray eventJsonArray = queryRecords("event",SdkConfig.batchSize);
        JSONObject allJsonObject=new JSONObject();
        if((null==userJsonArray || userJsonArray.length()==0) && (null==eventJsonArray || eventJsonArray.length()==0)){
            // null means nothing was read from either table.
            return null;
        }
        try {
            allJsonObject.putOpt("u",userJsonArray);
            allJsonObject.putOpt("e",eventJsonArray);
        } catch (JSONException e) {
            Logger.error("put error:" + e.getMessage());
        }
        String result = allJsonObject.toString();
        Logger.debug("get data:" + result);
        try {
            // On an encoding error the plain JSON text is returned instead, so callers can receive
            // either form.
            return HttpClient.gzipBase64Encode(result);
        } catch (IOException e) {
            Logger.error("encode error:" + e.getMessage());
        }
        return result;
    }

    /*
    用户数据去重
     */
    public JSONArray getUserRecords(){
        // Rows come in ascending id order, so for user_set later values override earlier ones.
        JSONArray userJsonArray = queryRecords("user",-1);
        //根据AppId和user类型去重
        Map<String,JSONObject> recordsMap=new HashMap<>();
        for (int i = 0; i < userJsonArray.length(); i++) {
            JSONObject temp = userJsonArray.optJSONObject(i);
            String appId = temp.optString("__appid");
            String dataType = temp.optString("__data_type");
            // Plain concatenation, e.g. appid "app1" and type "user_set" give "app1user_set";
            // every record with the same pair collapses into one.
            String key = appId + dataType;
            if(recordsMap.containsKey(key)){
                //合并
                JSONObject previousJsonObject = recordsMap.get(key);
                temp=mergeProps(dataType,previousJsonObject, temp);

            }
            recordsMap.put(key,temp);
        }
        // One record per key, in HashMap iteration order, which need not follow id order.
        return new JSONArray(recordsMap.values());
    }

    /**
     * 查询数据库文件是否存在
     * @param context
     */
    public boolean databaseExists(Context context){
        // Checks the easpro_data file only, the same name deleteDatabaseFile removes.
        File file = context.getDatabasePath("easpro_data");
        if(file.exists()){
            return true;
        }
        return false;
    }

    /**
     * 读取data表里缓存的json数据
     *
     * @param type
     * @return
     */
    public String loadJson(int type) {
        SQLiteDatabase database = helper.getWritableDatabase();
        // The id is bound as text; onCreate and onUpgrade seed only id 1, and any other type finds
        // no row and gets null.
        Cursor cursor = database.rawQuery("select json from data " +
                "where id = ?", new String[]{"" + type});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("json"));
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    public void saveRecord(String tableName,JSONObject currentJson) {
        // When hasCapacity is false nothing is inserted: the new record is not stored and only a
        // debug line is logged.
        if (hasCapacity()) {
            try {
                SQLiteDatabase database = helper.getWritableDatabase();
                String jString = currentJson.toString();
                ContentValues values = new ContentValues();
                values.put("__data", jString);
                // Server time in milliseconds; deleteExpired compares against this value.
                values.put("creattime",ServerClock.getInstance().getTimeMillis());
                database.insert(tableName, null, values);
                Logger.debug("save data:"+tableName+":"+currentJson);
            } catch (Exception e) {
                Logger.error("saveData error:"+e.getMessage());
            }
        }else{
            Logger.debug("The data has reached the limit, oldest data will be deleted");
        }
    }

    /**
     * 同步数据库数据库
     *
     * @param type
     */
    public void updateJson(int type, String eventJsons) {
        SQLiteDatabase database = helper.getWritableDatabase();
        // UPDATE changes only an existing row; for an id with no row nothing is written and no
        // error is raised.
        database.execSQL("update data set json=? " +
                        "where id=?",
                new String[]{eventJsons, "" + type});
    }

    private static class DbHelper extends SQLiteOpenHelper{
        private final int maxRecords;
        private final File databaseFile;
        public DbHelper(Context context,String databaseName) {
            // Schema version 2; opening an older file runs onUpgrade, a fresh file runs onCreate.
            super(context,databaseName,null,2);
            this.databaseFile = context.getDatabasePath(databaseName);
            // The row cap comes from flushCount, or from maxBytes when flushCount is 0; e.g. 0 and
            // 5000 give a limit of 5000 rows across both tables.
            if(SdkConfig.flushCount==0){
                this.maxRecords=SdkConfig.maxBytes;
            }else {
                this.maxRecords=SdkConfig.flushCount;
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps ids rising after deletes, which queryRecords' __id > lastId
            // filter depends on.
            db.execSQL("CREATE TABLE user (" +
                    "__id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "creattime INTEGER NOT NULL, " +
                    "__data TEXT NOT NULL DEFAULT '')");
            db.execSQL("CREATE TABLE event (" +
                    "__id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "creattime INTEGER NOT NULL, " +
                    "__data TEXT NOT NULL DEFAULT '')");

            db.execSQL("create table data(" +
                    "id integer primary key," +
                    "json text" +
                    ")");
            // Seeds row 1 with empty JSON so updateJson(1, ...) has a row to change.
            db.execSQL("insert into data values(?,?)", new String[]{"1",""});
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrades to version 2 add the data table and its seed row, which fresh files get
            // from onCreate.
            if(newVersion==2){
                Logger.debug("DBCachUtil onCreate 开始创建data表格 插入一条数据");
                db.execSQL("create table data(" +
                        "id integer primary key," +
                        "json text" +
                        ")");
                db.execSQL("insert into data values(?,?)", new String[]{"1",""});
            }
        }
        boolean hasRoom(){
            // A missing file counts as having room without opening it; otherwise the combined row
            // count must stay below maxRecords, e.g. 3000 events and 1999 users against 5000 gives
            // true.
            if(!databaseFile.exists()){
                return true;
            }
            return (countEvents()+countUsers())<maxRecords;
        }
        int countEvents(){
            Cursor cursor= null;
            int count=0;
            try{
                SQLiteDatabase database=getReadableDatabase();
                cursor=database.rawQuery("SELECT count(*) FROM event",null);
                if(cursor.moveToNext()){
                    // The column is looked up by the name count(*), exactly as the query spells
                    // it.
                    count=cursor.getInt(cursor.getColumnIndex("count(*)"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
            return count;
        }

        int countUsers(){
            Cursor cursor=null;
            int count=0;
            try{
                SQLiteDatabase database = getReadableDatabase();
                cursor = database.rawQuery("SELECT count(*) FROM user",null);
                if(cursor.moveToNext()){
                    count=cursor.getInt(cursor.getColumnIndex("count(*)"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
            return count;
        }
        /**
         * Closing first releases the open connection; the next getReadableDatabase or
         * getWritableDatabase call then creates a new file.
         */
        void deleteDatabase(){
            close();
            databaseFile.delete();
        }
    }
}

package datareport;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import app.cache.Logger;
import app.net.HttpClient;

/**
 * Reads the records the old SDK left in its "easpro_data" database ("user" and "event" tables,
 * one JSON record per __data row) as one payload in the V5 form: {"u":[...],"e":[...]}, gzip and
 * Base64. The rows read are deleted, so "" means nothing is left.
 */
public class LegacyCache {
    private final File databaseFile;

    private LegacyCache(File databaseFile) {
        this.databaseFile = databaseFile;
    }

    public static LegacyCache create(Context context) {
        // The file lives in the app's databases directory.
        return new LegacyCache(context.getDatabasePath("easpro_data"));
    }

    public String getCachedData() {
        // With no old database there is nothing to migrate, and no file is created.
        if (!databaseFile.exists()) {
            return "";
        }
        SQLiteDatabase database = null;
        try {
            // Opened read-write because the rows read are deleted below.
            database = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            JSONObject payload = new JSONObject();
            int count = 0;
            for (String table : new String[]{"user", "event"}) {
                JSONArray records = new JSONArray();
                // Ordering by __id keeps the records in the order they were saved.
                Cursor cursor = database.rawQuery("SELECT __data FROM " + table + " ORDER BY __id", null);
                while (cursor.moveToNext()) {
                    // A row whose __data is not JSON throws to the catch, and the method returns
                    // "".
                    records.put(new JSONObject(cursor.getString(0)));
                }
                cursor.close();
                // A table's rows are deleted only after all of them have been read.
                database.delete(table, null, null);
                count += records.length();
                // The payload key is the table's first letter: "user" becomes "u" and "event"
                // becomes "e".
                payload.put(table.substring(0, 1), records);
            }
            // Both tables empty gives "". Otherwise the result is gzip plus Base64 of, for
            // example, {"u":[],"e":[{...}]}.
            return count == 0 ? "" : HttpClient.gzipBase64Encode(payload.toString());
        } catch (Exception e) {
            Logger.error("legacy data unreadable: " + e.getMessage());
            return "";
        } finally {
            // The database is closed on every path, including the early returns and the catch.
            if (database != null) {
                database.close();
            }
        }
    }
}

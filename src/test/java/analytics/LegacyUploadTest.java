/*
 * Builds an SQLite database under the old SDK's name, with one event record and one user record,
 * and stores "__gap_v" as 1. It then starts the app and checks three things: both records reach
 * the test server with their properties intact, a first-attempt upload carries the MD5 of its
 * body, and the old database file is deleted.
 */
package analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.cocos.game.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.cache.Storage;
import app.net.HashUtils;

import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LegacyUploadTest {
    @Test
    public void recordsLeftByTheOldSdkAreUploadedAndItsDatabaseRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File legacy = app.getDatabasePath("easpro_data");
        // The parent directory may not exist yet, and openOrCreateDatabase needs it to create the
        // file.
        legacy.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(legacy, null);
        for (String table : new String[]{"user", "event"}) {
            db.execSQL("CREATE TABLE " + table + " (__id INTEGER PRIMARY KEY AUTOINCREMENT, __data TEXT)");
        }
        db.execSQL("INSERT INTO event (__data) VALUES (?)",
                new Object[]{"{\"__event_name\":\"old_level\",\"props\":{\"stage_id\":9}}"});
        db.execSQL("INSERT INTO user (__data) VALUES (?)", new Object[]{"{\"__data_type\":\"user_set\",\"props\":{\"vip\":2}}"});
        db.close();
        Storage.getInstance(app).putInt("__gap_v", 1);

        AppHost.start();
        assertEquals(9, AppHost.awaitRecord("old_level").getJSONObject("props").getInt("stage_id"));
        assertEquals(2, AppHost.awaitRecord("vip").getJSONObject("props").getInt("vip"));
        // Uploads with "::" have the resent-batch form seen in UploadRetryTest, so this keeps the
        // first ordinary upload.
        String upload = AppHost.server.uploads.stream().filter(u -> !u.contains("::")).findFirst().get();
        // A limit of 3 leaves any '#' inside the body in parts[2], so the digest is checked
        // against the whole body.
        String[] parts = upload.split("#", 3);
        assertEquals(HashUtils.md5(parts[2]), parts[1]);
        // Deletion may come after the upload, so the test waits instead of checking once.
        AppHost.await(() -> !legacy.exists(), "old database removed");
    }
}

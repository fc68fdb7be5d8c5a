/*
 * Checks that DataSender.cleanOldData deletes event rows whose creattime is more than thirty days
 * before server time, and keeps newer ones.
 */
package analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.PrefsHelper;
import app.net.ServerClock;
import datareport.DataSender;
import datareport.DataStore;

@RunWith(RobolectricTestRunner.class)
public class CleanupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startCleanupDropsRowsOlderThanThirtyDays() throws Exception {
        PrefsHelper.init(app);
        DataSender.getInstance().init(app);
        DataStore store = DataStore.getInstance(app);
        store.saveRecord("event", new JSONObject().put("__event_name", "recent"));
        // Opens the store's database directly to insert a back-dated row, since saveRecord takes
        // no time argument.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("easpro_data_five").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO event (creattime, __data) VALUES (?, ?)",
                new Object[]{ServerClock.getInstance().getTimeMillis() - 31L * 24 * 3600 * 1000, "{\"__event_name\":\"old\"}"});
        db.close();
        // Both rows share the one table, so the drop to 1 shows that exactly one row was removed.
        assertEquals(2, store.getEventCount());

        DataSender.cleanOldData();
        assertEquals(1, store.getEventCount());
    }
}

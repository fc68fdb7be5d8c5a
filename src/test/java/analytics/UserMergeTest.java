/*
 * Saves six user records, two of each type, through DataStore and reads them back merged into one
 * record per type. The rules checked are: user_add sums numbers, user_setonce keeps the first
 * value of a key, and user_set keeps the last. Reading consumes the records.
 */
package analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.DbCache;
import app.net.PrefsHelper;
import datareport.DataStore;

@RunWith(RobolectricTestRunner.class)
public class UserMergeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void userRecordsOfOneTypeMergeByTheirRule() throws Exception {
        // The preferences and the database cache are set up before DataStore.getInstance.
        PrefsHelper.init(app);
        DbCache.getInstance(app);
        DataStore store = DataStore.getInstance(app);
        // 2 + 3.5 gives 5.5; the non-numeric "name" keeps its first value "x" and ignores the
        // later 1.
        store.saveRecord("user", user("user_add", "{\"coins\":2,\"name\":\"x\"}"));
        store.saveRecord("user", user("user_add", "{\"coins\":3.5,\"name\":1}"));
        // "first" keeps "a"; "other" appears only in the later record, so it is added.
        store.saveRecord("user", user("user_setonce", "{\"first\":\"a\"}"));
        store.saveRecord("user", user("user_setonce", "{\"first\":\"b\",\"other\":1}"));
        // The later value wins, so level ends as 2.
        store.saveRecord("user", user("user_set", "{\"level\":1}"));
        store.saveRecord("user", user("user_set", "{\"level\":2}"));

        JSONArray merged = store.getUserRecords();
        // Six records of three types merge into three.
        assertEquals(3, merged.length());
        for (int i = 0; i < merged.length(); i++) {
            JSONObject props = merged.getJSONObject(i).getJSONObject("props");
            switch (merged.getJSONObject(i).getString("__data_type")) {
                case "user_add":
                    // getString of the summed number 5.5 yields "5.5".
                    assertEquals("5.5", props.getString("coins"));
                    assertEquals("x", props.getString("name"));
                    break;
                case "user_setonce":
                    assertEquals("a", props.getString("first"));
                    assertEquals(1, props.getInt("other"));
                    break;
                default:
                    assertEquals(2, props.getInt("level"));
            }
        }
        // A second read returns nothing, so the first read removed the records it returned.
        assertEquals(0, store.getUserRecords().length());
    }

    /**
     * Builds a record for app "game_app" with the given type and property JSON.
     */
    private static JSONObject user(String type, String props) throws Exception {
        return new JSONObject().put("__appid", "game_app").put("__data_type", type).put("props", new JSONObject(props));
    }
}

/*
 * Holds the shared Storage used for preferences and keeps persisted integer counters in it. init
 * must run before getStore returns non-null, and repeated init calls keep the first Storage.
 */
package app.net;

import android.content.Context;
import app.cache.Storage;

public class PrefsHelper {
    private static Storage store;

    public static void init(Context context) {
        if (store == null) {
            store = Storage.getInstance(context);
        }
    }

    public static Storage getStore() {
        return store;
    }

    /**
     * Returns the updated value; for example, a stored 4 plus 1 writes and returns 5. A missing
     * key starts from 0, and before init nothing is stored and 0 is returned.
     */
    public static synchronized int incrementCounter(String key, int increment) {
        int currentValue = 0;
        if (store != null) {
            currentValue = store.getInt(key, 0);
            int newValue = currentValue + increment;
            store.putInt(key, newValue);
            return newValue;
        }
        return 0;
    }
}

/*
 * Gives app code one shared access point to the disk cache, forwarding every read, write and
 * removal to it unchanged. The cache is obtained from the first context passed in; later contexts
 * are ignored.
 */
package app.cache;

import android.content.Context;

public class Storage {
    private static Storage instance = null;
    private static DiskCache diskCache;

    private Storage(Context context) {
        // diskCache is static, so it is fetched once and reused by any instance.
        if (diskCache == null) {
            diskCache = DiskCache.getInstance(context);
        }
    }

    public static Storage getInstance(Context context) {
        if (instance == null) {
            instance = new Storage(context);
        }
        return instance;
    }

    public boolean contains(String key) {
        // Returns true only when the stored value reads as "true"; a missing, expired or other
        // value gives false.
        return diskCache.getBoolean(key);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return diskCache.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        // A missing or unparsable value returns -1 through the one-argument cache overload.
        return diskCache.getInt(key);
    }

    public int getInt(String key, int defValue) {
        return diskCache.getInt(key, defValue);
    }

    public long getLong(String key,int defValue) { return diskCache.getLong(key, defValue);  }

    public String getString(String key) {
        return diskCache.readValue(key);
    }


    public void putString(String key, String value) {
        diskCache.writeValue(key, value);
    }

    public void putBoolean(String key, boolean value) {
        diskCache.putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        diskCache.putInt(key, value);
    }

    public void putLong(String key, long value) { diskCache.putLong(key, value); }

    public void remove(String key) {
        diskCache.remove(key);
    }
}

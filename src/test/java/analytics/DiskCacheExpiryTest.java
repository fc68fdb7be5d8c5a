/*
 * Checks how Storage.getString reads values with a time-and-lifetime header. Expired or zero-time
 * values read as null, a fresh value reads back without its header, and text without a valid
 * header comes back whole.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cache.Storage;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheExpiryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void diskCacheValueExpiresAfterItsLifetime() {
        Storage storage = Storage.getInstance(app);
        // A time just after the epoch with a lifetime of 60 is long expired, so the read is null.
        storage.putString("stale", "0000000001000-60 old value");
        assertNull(storage.getString("stale"));
        // %013d pads the current milliseconds to 13 digits, so the header parses and its lifetime
        // has not yet run out.
        storage.putString("fresh", String.format("%013d-60 kept value", System.currentTimeMillis()));
        assertEquals("kept value", storage.getString("fresh"));
        storage.putString("plain", "no header");
        assertEquals("no header", storage.getString("plain"));
        // A dash that is not preceded by 13 digits is not a header, so the whole text is kept.
        storage.putString("dashed", "spring_sale_1-a b");
        assertEquals("spring_sale_1-a b", storage.getString("dashed"));
        storage.putString("zero", "0000000000000-60 never saved");
        assertNull(storage.getString("zero"));
    }
}

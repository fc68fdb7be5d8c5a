/*
 * Parses manifest JSON text with Io.rRK and checks the version and the two resource lists the
 * result exposes. Empty, null or malformed text is expected to give null. A manifest with no
 * resources gives empty lists.
 */
package com.bytedance.sdk.openadsdk.yL.rRK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IoTest {
    @Test
    public void manifestKeepsTypeOneItemsAndAtMostTenOfTypeTwo() {
        // The resources are one type 1 item, one type 3 item without a url, and 12 type 2 items
        // t0.png to t11.png.
        StringBuilder resources = new StringBuilder("{\"url\":\"https://cdn/a.js\",\"md5\":\"m1\",\"type\":1},{\"type\":3}");
        for (int i = 0; i < 12; i++) {
            resources.append(",{\"url\":\"https://cdn/t").append(i).append(".png\",\"md5\":\"x\",\"type\":2}");
        }
        Io manifest = Io.rRK("{\"version\":\"v7\",\"resources\":[" + resources + "]}");

        assertEquals("v7", manifest.Io());
        // Only the type 1 item is kept in rRK(); the type 3 item is dropped.
        assertEquals(1, manifest.rRK().size());
        assertEquals("https://cdn/a.js", manifest.rRK().get(0).Io());
        // Only the first ten type 2 items are kept, so index 9 is t9.png, and t10 and t11 are
        // dropped.
        assertEquals(10, manifest.kf().size());
        assertEquals("https://cdn/t9.png", manifest.kf().get(9).Io());
    }

    @Test
    public void emptyOrMalformedTextGivesNullAndNoResourcesGivesEmptyLists() {
        assertNull(Io.rRK(""));
        // The cast selects the String overload of rRK.
        assertNull(Io.rRK((String) null));
        assertNull(Io.rRK("{not json"));
        // Without a "resources" key the lists are empty, not null.
        Io bare = Io.rRK("{\"version\":\"v1\"}");
        assertEquals(0, bare.rRK().size());
        assertEquals(0, bare.kf().size());
    }
}

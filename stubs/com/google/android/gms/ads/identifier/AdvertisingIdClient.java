package com.google.android.gms.ads.identifier;

import android.content.Context;

/**
 * Stand-in for Play services' advertising id: no Play services here, so the id is the all-zero
 * one a device reports when the user has opted out.
 */
public class AdvertisingIdClient {
    public static class Info {
        public String getId() {
            return "00000000-0000-0000-0000-000000000000";
        }
    }

    /**
     * Returns on any thread; the real call throws IllegalStateException on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }
}

package gaid;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import common.Logger;

/**
 * Reads the Google advertising id off the main thread, as the Play services call requires.
 */
public class GaidFetcher {
    public interface GaidCallback {
        void onResult(String id);
    }

    public static void fetch(final Context context, final GaidCallback callback) {
        // Each call starts a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The callback runs on that background thread, not on the caller's thread.
                    callback.onResult(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
                } catch (Exception e) {
                    // On failure the callback is never called; the failure is only logged.
                    Logger.log("GaidFetcher", "advertising id unavailable: " + e.getMessage());
                }
            }
        }).start();
    }
}

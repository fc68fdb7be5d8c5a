package com.google.android.gms.ads.query;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

import java.util.UUID;

/**
 * Stand-in for Google Mobile Ads' bidding signal: an opaque query string made on the main thread;
 * an UNKNOWN format is refused, as the real network refuses formats it does not serve.
 */
public class QueryInfo {
    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public static void generate(Context context, AdFormat format, AdRequest request, QueryInfoGenerationCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (format == AdFormat.UNKNOWN) {
                callback.onFailure("Format " + format + " is not supported");
            } else {
                // The query shows the format in clear text, e.g. "BANNER:<uuid>"; real queries are
                // opaque.
                callback.onSuccess(new QueryInfo(format + ":" + UUID.randomUUID()));
            }
        });
    }
}

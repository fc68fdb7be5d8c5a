/*
 * Keeps a server-corrected clock for one shared instance. startSync runs requestTime once on a new
 * thread. requestTime tries NTP servers, each with a 3000 ms timeout, from ServerUrls or from the
 * host of the app.server system property. On the first server that answers it records the offset,
 * the server time and an elapsedRealtime anchor, sets synced and calls the listener. getNow moves
 * forward from the anchor using the monotonic elapsed clock, and falls back to the device clock
 * until a sync succeeds. The formatting methods and getTimeMillis all build on getNow.
 */
package app.net;

import android.os.SystemClock;

import analytics.ServerUrls;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.cache.Logger;

public class ServerClock {
    private static ServerClock instance = null;
    /**
     * Zero means no sync yet. It is the field getNow tests, so it is written only after the server
     * time.
     */
    private volatile long elapsedAtSync;
    private long serverTimeMillis;
    private long offsetMillis;
    private final int timeoutMillis = 3000;
    public boolean synced = false;
    public boolean syncing = false;
    private long requestStartElapsed;
    private TimeSyncListener listener = null;

    public interface TimeSyncListener {
        void onSynced();
    }

    private ServerClock() {
    }


    /**
     * Left-pads with zeros up to the width; longer values are kept whole, so width 2 gives "05"
     * for 5 and "123" for 123.
     */
    private static void appendPadded(StringBuilder sb, int width, int value) {
        String s = Integer.toString(value);
        for (int i = 0; i < width - s.length(); i++) {
            sb.append('0');
        }
        sb.append(s);
    }

    public static ServerClock getInstance() {
        if (instance == null) {
            instance = new ServerClock();
        }
        return instance;
    }

    /**
     * Uses the raw offset, so daylight saving is ignored. For example -330 minutes gives "-0530"
     * and 60 gives "+0100".
     */
    public static String getTimezoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        int offsetMinutes = tz.getRawOffset() / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }

        StringBuilder sb = new StringBuilder(9);
        sb.append(sign);
        int hours = offsetMinutes / 60;
        int minutes = offsetMinutes % 60;
        ServerClock.appendPadded(sb, 2, hours);
        ServerClock.appendPadded(sb, 2, minutes);
        return sb.toString();
    }

    private void requestTime() {
        String appServer = System.getProperty("app.server");
        // With app.server set, only that URL's host is tried.
        String[] servers = appServer == null ? ServerUrls.ntpServers : new String[]{java.net.URI.create(appServer).getHost()};
        for (String server : servers) {
            NtpClient client = new NtpClient();
            if (client.syncTime(server, timeoutMillis)) {
                // Stops without changes if another run has already synced.
                if (synced)return;
                offsetMillis = client.getOffset();
                serverTimeMillis = System.currentTimeMillis() + client.getOffset();
                // Set last, so getNow never sees it without the server time.
                elapsedAtSync = SystemClock.elapsedRealtime();
                synced = true;
                if (listener != null) {
                    listener.onSynced();
                }
                break;
            }
        }
    }

    /**
     * Records the start time that isSynced uses for its 10-second rule.
     */
    public void startSync() {
        if (synced) {
            return;
        }
        if (syncing) {
            return;
        }
        syncing = true;
        requestStartElapsed = SystemClock.elapsedRealtime();
        new Thread(() -> requestTime()).start();
    }

    public Date getNow() {
        long nowElapsed = SystemClock.elapsedRealtime();
        if (elapsedAtSync == 0) {
            // Works out to roughly the current wall-clock time, since the two elapsedRealtime
            // readings nearly cancel.
            long nowApprox = System.currentTimeMillis() - SystemClock.elapsedRealtime() + nowElapsed;
            return new Date(nowApprox);
        }
        // For example, an anchor of 1000 and an elapsed time of 4000 give the server time plus
        // 3000 ms.
        return new Date((nowElapsed - elapsedAtSync) + serverTimeMillis);
    }

    public String formatLocalTime(String format) {
        try {
            Date date = new Date(System.currentTimeMillis());
            // Uses the device clock and the default zone. A bad pattern is logged and gives "".
            DateFormat dateFormat = new SimpleDateFormat(format);
            return dateFormat.format(date);
        } catch (Exception e) {
            Logger.debug("getLocatTimeFormat" + e.getMessage());
            return "";
        }
    }

    public long getOffset() {
        return offsetMillis;
    }

    public long getTimeMillis() {
        return getNow().getTime();
    }

    public String formatServerTime(String format) {
        Date date = new Date(getTimeMillis());
        // Uses the default time zone. Here a bad pattern throws IllegalArgumentException instead
        // of returning "".
        DateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    // Also counts as synced once a sync has been running for more than 10 seconds
    public boolean isSynced() {
        // For example, a sync started at elapsed time 5000 counts as synced from 15001 on, even if
        // no server has answered.
        return synced || (syncing && (requestStartElapsed < SystemClock.elapsedRealtime() - 10000));
    }

    public void setListener(TimeSyncListener listener) {
        // Only the first listener is kept, and later calls are ignored.
        if (this.listener == null) {
            this.listener = listener;
        }
    }
}

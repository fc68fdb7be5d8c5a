/*
 * Holds one queued event or user update; creation stamps elapsed time, the server clock time and a
 * priority of 2 when that clock is synced, otherwise 1.
 */
package analytics;

import android.os.SystemClock;

import org.json.JSONObject;

import app.net.ServerClock;

public class EventRecord {
    public long elapsedTime = SystemClock.elapsedRealtime();
    public long serverOffset = ServerClock.getInstance().getTimeMillis();
    public int priority = ServerClock.getInstance().synced ? 2 : 1;
    public String recordId;
    public String appId;
    public String appIdOfEvent;
    public String type;
    public String eventName;
    public JSONObject properties;
}

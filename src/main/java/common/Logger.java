/*
 * Writes info-level logs only after setEnabled(true); from class load until then, every log call
 * is dropped.
 */
package common;

import android.util.Log;

public class Logger {
    private static boolean enabled = false;

    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }
}

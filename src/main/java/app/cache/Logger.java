/*
 * Writes debug, info and error messages to the Android log under one tag, each prefixed with the
 * file name and line number of the calling code. Logging stays off until setEnabled(true). While
 * it is off, calls return before any stack trace is captured. Caller details are kept in shared
 * static fields, so the three public methods are synchronized.
 */
package app.cache;

import android.util.Log;

public class Logger {

    static String TAG = "SDK_DLog";
    static String fileName;
    static String methodName;
    static int lineNumber;
    static boolean enabled = false;

    /**
     * Produces text such as "(DiskCache.java:210)==>:message" from the fields set by recordCaller.
     */
    private static String format(String str) {
        return new StringBuffer()
                .append("(")
                .append(fileName)
                .append(":")
                .append(lineNumber)
                .append(")==>:")
                .append(str).toString();
    }

    public static synchronized void debug(String str) {
        if (!isEnabled()) {
            return;
        }
        recordCaller(new Throwable().getStackTrace());
        Log.d(TAG, format(str));
    }

    public static synchronized void info(String info) {
        if (!isEnabled()) {
            return;
        }
        recordCaller(new Throwable().getStackTrace());
        Log.i(TAG, format(info));
    }

    public static synchronized void error(String str) {
        if (!isEnabled()) {
            return;
        }
        recordCaller(new Throwable().getStackTrace());
        Log.e(TAG, format(str));
    }

    private static void recordCaller(StackTraceElement[] traces) {
        // traces[0] is the logging method itself, because the Throwable was created there, so
        // index 1 is its caller.
        StackTraceElement caller = traces[1];
        fileName = caller.getFileName();
        methodName = caller.getMethodName();
        lineNumber = caller.getLineNumber();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean flag) {
        enabled = flag;
    }
}

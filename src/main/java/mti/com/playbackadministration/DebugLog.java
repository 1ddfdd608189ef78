/*
 * Logging helper whose e method reports a throwable to Crashlytics when possible and writes it to
 * the Android error log.
 */
package mti.com.playbackadministration;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class DebugLog {

    public static void d(String tag, String message) {
    }

    public static void e(String logTag, Throwable throwable) {
        Crashlytics logger = Crashlytics.getInstance();
        // The report is skipped when there is no instance or core, but the Android log line still
        // follows.
        if (logger != null && logger.core != null) {
            logger.core.logException(throwable);
        }
        Log.e(logTag, "Application level error", throwable);
    }
}

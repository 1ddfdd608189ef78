// Stand-in for the Crashlytics crash-report service (not rebuilt here).
package com.crashlytics.android.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the crash-report service's core: it sends nothing and keeps each logged
 * exception, so a run can see what was reported.
 */
public class CrashlyticsCore {
    private final List<Throwable> loggedExceptions = new ArrayList<>();

    public synchronized void logException(Throwable throwable) {
        loggedExceptions.add(throwable);
    }

    public synchronized List<Throwable> loggedExceptions() {
        return new ArrayList<>(loggedExceptions);
    }
}

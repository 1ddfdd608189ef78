// Stand-in for the Crashlytics crash-report service (not rebuilt here).
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

/**
 * Stand-in for the Crashlytics crash-report service, which is not rebuilt here: one instance
 * whose core keeps the exceptions it is given.
 */
public class Crashlytics {
    private static final Crashlytics instance = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return instance;
    }
}

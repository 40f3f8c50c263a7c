// Stand-in for Crashlytics crash reporting (com.crashlytics.android.Crashlytics): no-op, nothing
// is reported.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void logException(Throwable throwable) {
    }
}

// Stand-in for the maker's logger (com.appsflyer.adx.commons.LogUtils): writes to logcat.
package com.appsflyer.adx.commons;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}

// Stand-in for the maker's purchase event logging (com.appsflyer.adx.iap.LogPurchaseEvent):
// writes the events to logcat only.
package com.appsflyer.adx.iap;

import android.content.Context;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsflyer.adx.commons.LogUtils;

public class LogPurchaseEvent {

    public LogPurchaseEvent(Context context) {
    }

    public void logPurchased(TransactionDetails details) {
        LogUtils.log("purchased: " + details);
    }

    public void logError(int errorCode) {
        LogUtils.log("billing error: " + errorCode);
    }
}

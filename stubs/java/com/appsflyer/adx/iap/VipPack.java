// Stand-in for the maker's VIP products (com.appsflyer.adx.iap.VipPack): each pack's product id
// is the app's package name followed by the pack's name.
package com.appsflyer.adx.iap;

import android.content.Context;

import java.util.Locale;

public enum VipPack {
    LIFETIME,
    MONTHLY,
    WEEk;

    public String getSkuId(Context context) {
        return context.getPackageName() + "." + name().toLowerCase(Locale.US);
    }
}

// Stand-in for the maker's app settings store (com.appsflyer.adx.commons.AppConfig): values live
// in the given app's SharedPreferences (read anew each call, so no app's values outlive it);
// remove-ads stays off until a purchase sets it.
package com.appsflyer.adx.commons;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfig {
    private static final String PREFS_NAME = "app_config";
    private static final String KEY_REMOVE_ADS = "remove_ads";
    private final SharedPreferences preferences;

    private AppConfig(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AppConfig getInstance(Context context) {
        return new AppConfig(context);
    }

    public boolean isRemoveAds() {
        return preferences.getBoolean(KEY_REMOVE_ADS, false);
    }

    public void setRemoveAds(boolean removeAds) {
        preferences.edit().putBoolean(KEY_REMOVE_ADS, removeAds).apply();
    }

    public int getInteger(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInteger(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}

package com.velsavio.inapppurchases.providers.google;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Product ids ever purchased, kept in the app's SharedPreferences so that they outlive the
 * provider and the process.
 */
public class LocalHistoryItemsRetriver {

    private static final String PREFERENCES_NAME = "com.velsavio.inapppurchases.history";

    private SharedPreferences _preferences;

    public LocalHistoryItemsRetriver(Activity activity) {
        _preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean isItemInHistory(String sku) {
        return _preferences.getBoolean(sku, false);
    }

    /**
     * Written at once, so that a purchase is on disk before the process can end.
     */
    public void setItemInHistory(String sku, boolean inHistory) {
        _preferences.edit().putBoolean(sku, inHistory).commit();
    }
}

/*
 * Gates debug output: log writes to Logcat under the tag "Adsyield" only when debugEnabled is
 * true, and it defaults to false.
 */
package com.ironsource.adapters.custom.adsyield;

import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

/**
 * Use this static class for keeping debugging prints.
 */
public class AdsyieldLogger {

    public static final String TAG = "Adsyield";
    public static boolean debugEnabled = false;

    public static void log(String message) {
        if (!debugEnabled) return;
        Log.d(TAG, message);
    }

    public static String describe(AdData adData) {
        return "";
    }
}

package com.norbenex;

import android.app.Activity;

/**
 * Holds the main activity for the consent flow, set once from UnityWithAdsActivity.onCreate.
 */
public class ConsentInfoUpdator {
    static Activity mainActivity;

    public static void SetMainActivity(Activity activity) {
        mainActivity = activity;
    }
}

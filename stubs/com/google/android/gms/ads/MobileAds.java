// Stand-in for the Google Mobile Ads SDK (ad service): initialisation completes later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        StandInAdService.post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}

// Stand-in for the Google Mobile Ads SDK (ad service).
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.StandInAdService;

public class AppOpenAd extends FullScreenAd {
    private AppOpenAd(StandInAdService.Unit unit) {
        super(unit);
    }

    /**
     * Context and request are ignored; the ad or a no-fill error comes from StandInAdService,
     * posted later.
     */
    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        load(adUnitId, AppOpenAd::new, callback);
    }

    public void show(Activity activity) {
        show(activity, null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}

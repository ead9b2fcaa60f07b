// Stand-in for the Google Mobile Ads SDK (ad service).
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAdService;

public class RewardedInterstitialAd extends FullScreenAd {
    private RewardedInterstitialAd(StandInAdService.Unit unit) {
        super(unit);
    }

    /**
     * Context and request are ignored; the ad or a no-fill error comes from StandInAdService,
     * posted later.
     */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback callback) {
        load(adUnitId, RewardedInterstitialAd::new, callback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        super.show(activity, listener);
    }
}

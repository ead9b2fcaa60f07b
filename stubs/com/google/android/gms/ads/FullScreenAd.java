// Stand-in for the Google Mobile Ads SDK (ad service): what its full-screen ads share.
package com.google.android.gms.ads;

import android.app.Activity;

import java.util.function.Function;

public abstract class FullScreenAd {
    final StandInAdService.Unit unit;
    FullScreenContentCallback callback;
    OnPaidEventListener paidListener;

    protected FullScreenAd(StandInAdService.Unit unit) {
        this.unit = unit;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(unit.sourceName);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    protected void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        StandInAdService.show(this, rewardListener);
    }

    /** Loads a full-screen ad of the unit for the callback, as the service answers. */
    protected static <T extends FullScreenAd> void load(String adUnitId, Function<StandInAdService.Unit, T> make, AdLoadCallback<T> callback) {
        StandInAdService.serve(adUnitId, unit -> callback.onAdLoaded(make.apply(unit)), callback::onAdFailedToLoad);
    }
}

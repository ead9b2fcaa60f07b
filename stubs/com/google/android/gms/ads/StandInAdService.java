// Stand-in for the Google Mobile Ads SDK (ad service): what the service serves, set per ad unit id.
// Only tests and the README's example call this class; the program's code never does. A unit with
// nothing set answers no fill (LoadAdError code 3). Every load result and every report of a
// full-screen show is posted to the main looper, never delivered inside the call.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class StandInAdService {
    public static final int ERROR_CODE_NO_FILL = 3;

    /** What one ad unit serves. */
    public static final class Unit {
        public final String sourceName;
        public final AdValue paidValue;
        public RewardItem reward;
        public boolean failsToShow;
        public String headline;
        public String body;
        public String callToAction;
        public String advertiser;
        public String store;
        public Double starRating;
        public Drawable icon;
        public MediaContent mediaContent;

        Unit(String sourceName, AdValue paidValue) {
            this.sourceName = sourceName;
            this.paidValue = paidValue;
        }
    }

    private static final Map<String, Unit> units = new HashMap<>();
    /** The native ad served last, for tests to read. */
    public static NativeAd lastNativeAd;
    private static FullScreenAd showingAd;

    private StandInAdService() {
    }

    /** Makes the unit fill, from the named ad source, paying the given value on each impression. */
    public static Unit fill(String adUnitId, String sourceName, long valueMicros, String currencyCode, int precisionType) {
        Unit unit = new Unit(sourceName, new AdValue(precisionType, currencyCode, valueMicros));
        units.put(adUnitId, unit);
        return unit;
    }

    /** A user's click on the full-screen ad that is showing; does nothing when none shows. */
    public static void clickShowingAd() {
        if (showingAd != null && showingAd.callback != null) {
            showingAd.callback.onAdClicked();
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Answers a load request later on the main looper: the unit, or a no-fill error. */
    static void serve(String adUnitId, Consumer<Unit> onFill, Consumer<LoadAdError> onNoFill) {
        Unit unit = units.get(adUnitId);
        post(() -> {
            if (unit != null) {
                onFill.accept(unit);
            } else {
                onNoFill.accept(new LoadAdError(ERROR_CODE_NO_FILL, "No fill."));
            }
        });
    }

    static void show(FullScreenAd ad, OnUserEarnedRewardListener rewardListener) {
        if (ad.unit.failsToShow) {
            post(() -> {
                if (ad.callback != null) {
                    ad.callback.onAdFailedToShowFullScreenContent(new AdError(0, "The ad failed to show."));
                }
            });
            return;
        }
        showingAd = ad;
        post(() -> {
            if (ad.callback != null) {
                ad.callback.onAdShowedFullScreenContent();
                ad.callback.onAdImpression();
            }
            if (ad.paidListener != null) {
                ad.paidListener.onPaidEvent(ad.unit.paidValue);
            }
            if (rewardListener != null && ad.unit.reward != null) {
                rewardListener.onUserEarnedReward(ad.unit.reward);
            }
        });
        post(() -> {
            if (showingAd == ad) {
                showingAd = null;
            }
            if (ad.callback != null) {
                ad.callback.onAdDismissedFullScreenContent();
            }
        });
    }
}

/*
 * Keeps at most one app-open ad in static state, loads it for the unit given to init, and shows it
 * on request. Show displays the ad only if it loaded less than four hours ago; otherwise it starts
 * a new load once init has run. After dismissal or a failed show, the ad is dropped and another
 * load begins at once. Load and show outcomes reach the Unity object "VGame_NativeAdmob" through
 * UnitySendMessage.
 */
package com.norbenex.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.unity3d.player.UnityPlayer;

import java.util.Date;

public class AppOpenAdHandler {
    private static String adUnit;
    private static AppOpenAd appOpenAd;
    /**
     * Set true by init and never cleared. It lets showAdIfAvailable reload only once adUnit has
     * been set.
     */
    private static boolean initialized;
    private static long loadTime;
    private static final String LOG_TAG = "AppOpenAdHandler";
    /**
     * isShowing blocks overlapping shows, and isLoadingAd below blocks a second load while one is
     * in flight.
     */
    private static boolean isShowing = false;
    private static boolean isLoadingAd = false;

    public static void init(Context context, String appOpenAdUnit) {
        initialized = true;
        adUnit = appOpenAdUnit;
        loadAd(context);
    }

    public static boolean isShowingAd() {
        return isShowing;
    }

    private static void loadAd(final Context context) {
        // Returns if a load is already running or a fresh ad is held. An ad four or more hours old
        // does not block the load and is replaced once the load succeeds.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(context, adUnit, request, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                AppOpenAdHandler.appOpenAd = ad;
                isLoadingAd = false;
                // The load time is stored in epoch milliseconds and used only for the age check.
                AppOpenAdHandler.loadTime = new Date().getTime();
                UnityPlayer.UnitySendMessage("VGame_NativeAdmob", "AppOpenAd_onAdLoaded", adUnit);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // There is no retry here. The next Show call after init starts another load.
                isLoadingAd = false;
                UnityPlayer.UnitySendMessage("VGame_NativeAdmob", "AppOpenAd_onAdLoadFailed", adUnit);
            }
        });
    }

    /**
     * For example, numHours 4 gives a limit of 14,400,000 ms: an ad loaded at T counts as fresh at
     * T+3h59m, but not at exactly T+4h.
     */
    private static boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = new Date().getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return dateDifference < numHours * numMilliSecondsPerHour;
    }

    private static boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4L);
    }

    public static void Show(final Activity activity) {
        // Show passes a listener that does nothing, so the listener calls below have no visible
        // effect on this path.
        showAdIfAvailable(activity, () -> {
        });
    }

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    private static void showAdIfAvailable(final Activity activity, final OnShowAdCompleteListener onShowAdCompleteListener) {
        // A second Show while an ad is on screen only logs and does not call the listener.
        if (isShowing) {
            Log.d(LOG_TAG, "The app open ad is already showing.");
            return;
        }
        if (!isAdAvailable()) {
            Log.d(LOG_TAG, "The app open ad is not ready yet.");
            // When no fresh ad is held, the listener runs at once and a load is tried only if init
            // has already set adUnit.
            onShowAdCompleteListener.onShowAdComplete();
            if (initialized) {
                loadAd(activity);
            }
            return;
        }
        // The source name is captured once, before showing, so every paid event for this ad
        // carries the same value.
        final String adSourceName = AdmobAdsHelper.GetAdSourceName(appOpenAd.getResponseInfo());
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Dismissal and show failure both clear the ad before calling loadAd, which would
                // otherwise return early while the old ad still counts as available. Unity
                // receives the same "AppOpenAd_onAdClosed" message for both.
                AppOpenAdHandler.appOpenAd = null;
                AppOpenAdHandler.isShowing = false;
                onShowAdCompleteListener.onShowAdComplete();
                AppOpenAdHandler.loadAd(activity);
                UnityPlayer.UnitySendMessage("VGame_NativeAdmob", "AppOpenAd_onAdClosed", "");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                AppOpenAdHandler.appOpenAd = null;
                AppOpenAdHandler.isShowing = false;
                onShowAdCompleteListener.onShowAdComplete();
                AppOpenAdHandler.loadAd(activity);
                UnityPlayer.UnitySendMessage("VGame_NativeAdmob", "AppOpenAd_onAdClosed", "");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                UnityPlayer.UnitySendMessage("VGame_NativeAdmob", "AppOpenAd_onAdShowed", adUnit);
            }
        });
        appOpenAd.setOnPaidEventListener(adValue -> {
            long valueMicros = adValue.getValueMicros();
            String currencyCode = adValue.getCurrencyCode();
            int precisionType = adValue.getPrecisionType();
            UnityPlayer.UnitySendMessage("VGame_NativeAdmob", "AppOpenAd_onPaidEvent", adUnit + "_" + adSourceName + "_" + valueMicros + "_" + currencyCode + "_" + precisionType);
        });
        // The flag is set before show, and only the dismissed and failed callbacks reset it to
        // false.
        isShowing = true;
        appOpenAd.show(activity);
    }
}

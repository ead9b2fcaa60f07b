/*
 * Static bridge between Unity code and Google Mobile Ads. It starts the SDK, loads and shows one
 * rewarded interstitial, and hands app-open and native ads to AppOpenAdHandler and
 * NativeAdsController. Init(Activity) must run first, because the SDK work is posted to
 * mainActivity's UI thread. Init(boolean, int) sets initialized once MobileAds reports completion;
 * the native-ad Load, Show and Hide calls return silently until then. Outcomes go back to the
 * Unity object "VGame_NativeAdmob" through UnitySendMessage, one method name per event, with
 * string payloads joined by "_".
 */
package com.norbenex.admob;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.unity3d.player.UnityPlayer;

public class AdmobAdsHelper {
    private static final String TAG = "AdmobAdsHelper";
    /**
     * Set from the MobileAds completion callback. No code here resets it to false.
     */
    static boolean initialized;
    /**
     * Set by Init(Activity) and null before then. Any method that calls runOnUiThread on it before
     * that throws a NullPointerException.
     */
    static Activity mainActivity;
    /**
     * Holds at most one loaded ad, and null means none is ready. It is cleared on load failure, on
     * dismissal and on show failure, but not when the ad is shown.
     */
    private static RewardedInterstitialAd rewardedInterstitialAd;

    public static void Init(Activity activity) {
        mainActivity = activity;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    public static void Init(final boolean delayRefresh, final int delaySeconds) {
        // NativeAdsController is set up before MobileAds.initialize is called, and all of it runs
        // on the UI thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeAdsController.Init(AdmobAdsHelper.mainActivity);
                NativeAdsController.SetDelayConfig(delayRefresh, delaySeconds);
                MobileAds.initialize(AdmobAdsHelper.mainActivity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        // Callers learn that the SDK is ready from the "OnInit" message, sent
                        // right after the flag is set.
                        AdmobAdsHelper.initialized = true;
                        UnityPlayer.UnitySendMessage("VGame_NativeAdmob", "OnInit", "");
                    }
                });
            }
        });
    }

    public static void LoadRewardedInterstitial(final String adUnitId) {
        // An empty id returns without loading or messaging Unity. A null id throws here, on the
        // calling thread.
        if (adUnitId.isEmpty()) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardedInterstitialAd.load(AdmobAdsHelper.mainActivity, adUnitId, new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        // The ad source is read before the ad is stored, and the paid-event
                        // listener keeps both the unit and the source, so every revenue message
                        // names them.
                        String adSourceName = GetAdSourceName(ad.getResponseInfo());
                        // A later successful load replaces any ad already held, without showing
                        // it.
                        AdmobAdsHelper.rewardedInterstitialAd = ad;
                        AdmobAdsHelper.rewardedInterstitialAd.setFullScreenContentCallback(new RewardedInterstitialHandler());
                        AdmobAdsHelper.rewardedInterstitialAd.setOnPaidEventListener(new RewardedInterstitialPaidEventListener(adUnitId, adSourceName));
                        UnityPlayer.UnitySendMessage("VGame_NativeAdmob", "RewardedInterstitial_onAdLoaded", "");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load also drops any ad loaded earlier, so
                        // IsRewardedInterstitialReady turns false.
                        AdmobAdsHelper.rewardedInterstitialAd = null;
                        UnityPlayer.UnitySendMessage("VGame_NativeAdmob", "RewardedInterstitial_OnAdFailedToLoad", "");
                    }
                });
            }
        });
    }

    public static Boolean IsRewardedInterstitialReady() {
        return rewardedInterstitialAd != null;
    }

    public static void ShowRewardedInterstitial() {
        // The null check runs on the calling thread, while show runs later on the UI thread and
        // reads the field again there.
        if (rewardedInterstitialAd == null) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdmobAdsHelper.rewardedInterstitialAd.show(AdmobAdsHelper.mainActivity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem item) {
                        // The payload is the reward type and amount joined by "_"; for example,
                        // type "coins" with amount 10 gives "coins_10".
                        UnityPlayer.UnitySendMessage("VGame_NativeAdmob", "RewardedInterstitial_OnRewarded", item.getType() + "_" + item.getAmount());
                    }
                });
            }
        });
    }

    static class RewardedInterstitialHandler extends FullScreenContentCallback {
        @Override
        public void onAdClicked() {
            UnityPlayer.UnitySendMessage("VGame_NativeAdmob", "RewardedInterstitial_OnClicked", "");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Dismissal and show failure both clear the stored ad, so ShowRewardedInterstitial
            // does nothing until LoadRewardedInterstitial succeeds again. Nothing here reloads
            // automatically.
            AdmobAdsHelper.rewardedInterstitialAd = null;
            UnityPlayer.UnitySendMessage("VGame_NativeAdmob", "RewardedInterstitial_OnDismissed", "");
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            AdmobAdsHelper.rewardedInterstitialAd = null;
            UnityPlayer.UnitySendMessage("VGame_NativeAdmob", "RewardedInterstitial_onAdFailedToShow", "");
        }

        @Override
        public void onAdImpression() {
            UnityPlayer.UnitySendMessage("VGame_NativeAdmob", "RewardedInterstitial_onAdImpression", "");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            UnityPlayer.UnitySendMessage("VGame_NativeAdmob", "RewardedInterstitial_onAdShowed", "");
        }
    }

    static class RewardedInterstitialPaidEventListener implements OnPaidEventListener {
        final String adSourceName;
        final String adUnit;

        RewardedInterstitialPaidEventListener(String adUnit, String adSourceName) {
            this.adUnit = adUnit;
            this.adSourceName = adSourceName;
        }

        @Override
        public void onPaidEvent(AdValue adValue) {
            long valueMicros = adValue.getValueMicros();
            String currencyCode = adValue.getCurrencyCode();
            int precisionType = adValue.getPrecisionType();
            // Payload fields in order are unit, source, micros, currency and precision, joined by
            // "_"; for example "unitA_SrcB_25000_USD_0".
            UnityPlayer.UnitySendMessage("VGame_NativeAdmob", "RewardedInterstitial_onPaidEvent", this.adUnit + "_" + this.adSourceName + "_" + valueMicros + "_" + currencyCode + "_" + precisionType);
        }
    }

    /**
     * The source name for the paid events, or "" when the response or its loaded adapter info is
     * missing.
     */
    static String GetAdSourceName(ResponseInfo responseInfo) {
        // A null response, or a response with no loaded adapter, gives "" rather than throwing.
        AdapterResponseInfo adapterInfo = responseInfo == null ? null : responseInfo.getLoadedAdapterResponseInfo();
        return adapterInfo == null ? "" : adapterInfo.getAdSourceName();
    }

    public static void InitAppOpenAd(final String adUnit) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppOpenAdHandler.init(AdmobAdsHelper.mainActivity, adUnit);
            }
        });
    }

    public static void InitNativeAds(String[] smallAdUnits, String[] mediumAdUnits) {
        // This only logs: the ids are still stored, and a load with adType -1 is still posted,
        // even before initialization.
        if (!initialized) {
            Log.e(TAG, "MobileAds Not Init");
        }
        NativeAdsController.SetNativeAdsIds(smallAdUnits, mediumAdUnits);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeAdsController.LoadNativeAds(-1);
            }
        });
    }

    /**
     * Unlike Load, Show and Hide, this call and SetDelayRefresh do not check initialized and run
     * on the caller's thread.
     */
    public static boolean IsNativeAdsReady(String adName, int adType) {
        return NativeAdsController.IsNativeAdsReady(adName, adType);
    }

    public static void SetDelayRefresh(int value) {
        NativeAdsController.SetDelayRefresh(value);
    }

    public static void LoadNativeAds(final int adType) {
        if (!initialized) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeAdsController.LoadNativeAds(adType);
            }
        });
    }

    public static void ShowNativeAds(final String adName, final int left, final int top, final int width, final int height, final int adType, final String textColor, final String buttonTextColor) {
        if (!initialized) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The argument order changes here: this method takes left before top, but the
                // controller receives adType, then top, then left, then width and height.
                NativeAdsController.ShowNativeAds(adName, adType, top, left, width, height, textColor, buttonTextColor);
            }
        });
    }

    public static void HideNativeAds(final int adType) {
        if (!initialized) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeAdsController.HideNativeAds(adType);
            }
        });
    }

    /**
     * Not gated by initialized. AppOpenAdHandler alone decides whether anything is shown.
     */
    public static void ShowAppOpenAds() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppOpenAdHandler.Show(AdmobAdsHelper.mainActivity);
            }
        });
    }
}

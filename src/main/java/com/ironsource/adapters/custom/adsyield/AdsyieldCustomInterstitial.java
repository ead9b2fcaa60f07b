/*
 * Loads an ATInterstitial and marks it ready only if the loaded ad's publisher revenue is at least
 * the revenue of the impression data found for this instance, using ad type 2 in ImpressionUtils.
 * Load results go to the listener given to loadAd. Click, open, close and video-error events go to
 * the listener saved by showAd, so they are dropped until showAd has run. The ready flag is set by
 * a passing price check and cleared by showAd and by a failing check; isAdAvailable combines it
 * with the SDK's own readiness.
 */
package com.ironsource.adapters.custom.adsyield;

import android.app.Activity;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.ironsource.environment.ContextProvider;
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.model.NetworkSettings;

public class AdsyieldCustomInterstitial extends BaseInterstitial<AdsyieldCustomAdapter> {
    public static String TAG = "AdsyieldCustomInterstitial";

    public String instanceName;
    public String placementId;
    /**
     * Set only by showAd and read by the display callbacks.
     */
    public InterstitialAdListener adListener;

    public ATInterstitial interstitialAd;
    public String auctionId;
    /**
     * True only between a passing price check and the next showAd or failing check.
     */
    public boolean ready;

    // Constructor
    public AdsyieldCustomInterstitial(NetworkSettings providerSettings) {
        super(providerSettings);
        AdsyieldLogger.log(TAG + " call constructor method");
    }

    @Override
    public boolean isAdAvailable(AdData adData) {
        // Needs all three: a passing price check, an ad object from loadAd, and the SDK reporting
        // the ad ready.
        boolean isAvailable = ready && interstitialAd != null && interstitialAd.isAdReady();
        AdsyieldLogger.log(TAG + " isAdAvailable -- " + isAvailable);
        return isAvailable;
    }

    @Override
    public void showAd(AdData adData, InterstitialAdListener listener) {
        AdsyieldLogger.log(TAG + " showAd -- instanceName: " + instanceName);
        // Cleared before showing, and even when no ad exists, so the same load is not reported as
        // available twice.
        ready = false;
        if (interstitialAd != null) {
            adListener = listener;
            // Shows on the activity ContextProvider reports as active, not the activity passed to
            // loadAd.
            interstitialAd.show(ContextProvider.getInstance().getCurrentActiveActivity());
        }
    }

    @Override
    public void loadAd(AdData adData, final Activity activity,
                       final InterstitialAdListener listener) {

        AdsyieldLogger.log(TAG + " loadAd -- ");
        placementId = adData.getString("placement_id");
        // A null or empty placement fails with internal error code 0 before any ad object is
        // created.
        if (TextUtils.isEmpty(placementId)) {
            if (listener != null) {
                listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 0,
                        "placementId is empty");
            }
            return;
        }

        auctionId = "";
        instanceName = adData.getString("instanceName");
        // Built with the application context; the activity itself is used only for load.
        interstitialAd = new ATInterstitial(activity.getApplicationContext(), placementId);
        ImpressionData impressionData = ImpressionUtils.findImpressionData(instanceName, placementId, listener,
                2);
        interstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                AdsyieldLogger.log(getTag() + " onInterstitialAdLoaded, instanceName: " + instanceName + ", loaded -- check price");
                // Records the auction id in effect for this load, so a later loadAd with the same
                // auction takes the fast path.
                ImpressionUtils.addAuctionId(placementId,2, auctionId);
                checkPriceFor(AdsyieldCustomInterstitial.this, impressionData, listener);
            }

            @Override
            public void onInterstitialAdLoadFail(AdError error) {
                AdsyieldLogger.log(getTag() + " onInterstitialAdLoadFail, instanceName: " + instanceName + ", " + error.getFullErrorInfo());
                if (listener != null) {
                    // The SDK error code is parsed as a decimal integer to become the numeric
                    // failure code.
                    listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, Integer.parseInt(error.getCode()),
                            error.getFullErrorInfo());
                }
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                // Uses the listener saved by showAd, not the load listener.
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {

            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {

            }

            @Override
            public void onInterstitialAdVideoError(AdError error) {
                if (adListener != null) {
                    // Video errors during display are reported as show failures with code 1000.
                    adListener.onAdShowFailed(1000, error.getFullErrorInfo());
                }
            }

        });
        // Fast path: with positive revenue and an auction id already recorded, the price check
        // runs without calling load.
        if (impressionData != null && impressionData.getRevenue() > 0) {
            auctionId = impressionData.getAuctionId();
            if (ImpressionUtils.containsAuctionId(placementId, 2, auctionId)) {
                AdsyieldLogger.log(TAG + " instanceName: " + instanceName + ", hasLoaded -- check price");
                checkPriceFor(AdsyieldCustomInterstitial.this, impressionData, listener);
                return;
            }
        }
        interstitialAd.load(activity);
    }
    public static String getTag() {
        return TAG;
    }

    public static String getInstanceName(AdsyieldCustomInterstitial interstitial) {
        return interstitial.instanceName;
    }

    public static void checkPriceFor(AdsyieldCustomInterstitial interstitial, ImpressionData impressionData, InterstitialAdListener listener) {
        interstitial.checkPrice(impressionData, listener);
    }

    public static String getPlacementId(AdsyieldCustomInterstitial interstitial) {
        return interstitial.placementId;
    }

    public static String getAuctionId(AdsyieldCustomInterstitial interstitial) {
        return interstitial.auctionId;
    }

    public static InterstitialAdListener getAdListener(AdsyieldCustomInterstitial interstitial) {
        return interstitial.adListener;
    }

    // Marks the ad ready only when the loaded ad's revenue reaches the impression's revenue
    public final void checkPrice(ImpressionData impressionData, InterstitialAdListener listener) {
        // A missing top ad info counts as revenue 0 and missing impression data as a floor of 0.
        // For example, 2.0 against 1.8 passes, while 1.0 against 1.8 fails with code 1 and leaves
        // ready false.
        ATAdInfo atTopAdInfo = interstitialAd.checkAdStatus().getATTopAdInfo();
        double ecpm1 = atTopAdInfo !=null ? atTopAdInfo.getPublisherRevenue() : 0;
        double ecpm2 = impressionData != null ? impressionData.getRevenue() : 0;
        if (ecpm1 >= ecpm2) {
            AdsyieldLogger.log(TAG + " instanceName: " + instanceName + ", check price, meet ecpm floor -- \n");
            // Passing clears the recorded type 2 auction ids for the placement, so the next load
            // with that auction goes to the network.
            ImpressionUtils.clearAuctionIds(placementId, 2);
            ready = true;
            if (listener != null) {
                listener.onAdLoadSuccess();
            }
        } else {
            AdsyieldLogger.log(TAG + " instanceName: " + instanceName + ", check price, no meet ecpm floor -- \n");
            ready = false;
            if (listener != null) {
                listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 1,
                        "no meet ecpm floor");
            }
        }
    }
}

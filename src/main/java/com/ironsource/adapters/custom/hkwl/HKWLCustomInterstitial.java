/*
 * Wraps a TradPlus interstitial as an ironSource BaseInterstitial. loadAd reads the placement id,
 * stores the mediation listener and builds a fresh TPInterstitial bound to one shared callback
 * object. That object translates TradPlus events into the matching mediation listener calls.
 * showAd stores the listener again, then checks in order that an ad object exists, is ready, and
 * that TradPlus has a current Activity, before it shows. The listener and ad fields are state
 * shared by load, show and the callbacks, so callbacks reach whichever listener the latest load or
 * show stored.
 */
package com.ironsource.adapters.custom.hkwl;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

public class HKWLCustomInterstitial extends BaseInterstitial<HKWLCustomAdapter> {
    private static final String TAG = "TPInterstitial";
    /**
     * Mediation-side listener, replaced on each successful load and on every show. Each callback
     * reads it and skips reporting while it is null.
     */
    private com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener mISAdListener;
    /**
     * Null until the first load that has a slot id. Each such load creates a new one and drops the
     * earlier ad object.
     */
    private TPInterstitial tpInterstitial;

    public HKWLCustomInterstitial(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    /**
     * One translator from TradPlus events to mediation events, reused for every TPInterstitial
     * this instance creates.
     */
    private final InterstitialAdListener listener = new InterstitialAdListener() {
        @Override
        public void onAdLoaded(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onAdLoaded: ");
            if (mISAdListener != null) {
                mISAdListener.onAdLoadSuccess();
            }
        }

        @Override
        public void onAdFailed(TPAdError tpAdError) {
            Log.i(TAG, "onAdFailed: ");
            if (mISAdListener != null) {
                // Every TradPlus load failure is reported as no-fill. The TradPlus code and
                // message pass through, or 0 and an empty message are sent when no error object
                // arrives.
                if (tpAdError != null) {
                    String errorMsg = tpAdError.getErrorMsg();
                    int errorCode = tpAdError.getErrorCode();
                    mISAdListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL,
                            errorCode, errorMsg);
                } else mISAdListener.onAdLoadFailed((AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL), 0, "");
            }
        }

        @Override
        public void onAdVideoStart(TPAdInfo tpAdInfo) {

        }

        @Override
        public void onAdVideoEnd(TPAdInfo tpAdInfo) {

        }

        @Override
        public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
            Log.i(TAG, "onAdVideoError: ");
            // A video error during playback becomes a show failure, not a load failure, using the
            // same code and message pass-through as load failures.
            if (mISAdListener != null) {
                if (tpAdError != null) {
                    String errorMsg = tpAdError.getErrorMsg();
                    int errorCode = tpAdError.getErrorCode();
                    mISAdListener.onAdShowFailed(errorCode, errorMsg);
                } else mISAdListener.onAdShowFailed(0, "");

            }
        }

        @Override
        public void onAdImpression(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onAdImpression: ");
            if (mISAdListener != null) {
                // An impression is reported as opened and then as show success, so the mediation
                // side sees both from the single TradPlus event.
                mISAdListener.onAdOpened();
                mISAdListener.onAdShowSuccess();
            }
        }

        @Override
        public void onAdClicked(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onAdClicked: ");
            if (mISAdListener != null) {
                mISAdListener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onAdClosed: ");
            if (mISAdListener != null) {
                mISAdListener.onAdClosed();
            }
        }
    };

    /**
     * Overload taking the generic listener type. It casts to the interstitial listener, so the
     * caller must pass that type.
     */
    public void loadAd(AdData adData, Activity activity, AdapterAdListener adapterAdListener) {
        loadAd(adData, activity, (com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener) adapterAdListener);
    }

    public void loadAd(AdData adData, Activity activity, com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener interstitialAdListener) {
        String slot = adData.getString("placementid");
        // A missing or empty "placementid" fails with an internal error type and code 1002. It
        // returns before the listener is stored or an ad object is created, so any earlier
        // tpInterstitial stays in place.
        if (TextUtils.isEmpty(slot)) {
            Log.i(TAG, "loadAd Failed to request Interstitial Ads because of missing slot id.");
            interstitialAdListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, "Missing required slot id.");
            return;
        }
        // The listener is stored before the ad object is built and loaded, so callbacks triggered
        // by loadAd find it.
        mISAdListener = interstitialAdListener;
        tpInterstitial = new TPInterstitial(activity, slot);
        tpInterstitial.setAdListener(listener);

        Log.i(TAG, "loadAd slot :" + slot);
        tpInterstitial.loadAd();
    }

    public void showAd(AdData adData, AdapterAdListener adapterAdListener) {
        showAd(adData, (com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener) adapterAdListener);
    }

    public void showAd(AdData adData, com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener InterstitialAdListener) {
        mISAdListener = InterstitialAdListener;
        if (tpInterstitial == null) {
            InterstitialAdListener.onAdShowFailed(0, "tpReward == null");
            return;
        }
        if (!tpInterstitial.isReady()) {
            mISAdListener.onAdShowFailed(0, "tpReward is not ready");
            return;
        }
        // The ad shows on the Activity TradPlus currently tracks, not one the caller supplies. If
        // none is tracked, this is reported as a show failure.
        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if (activity == null) {
            mISAdListener.onAdShowFailed(0, "activity == null");
            return;
        }
        tpInterstitial.showAd(activity, "");
    }

    @Override
    public boolean isAdAvailable(AdData adData) {
        // True only after a load has created the ad object and TradPlus reports it ready.
        return tpInterstitial != null && tpInterstitial.isReady();

    }


}

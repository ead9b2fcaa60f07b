/*
 * Wraps a TradPlus rewarded video as an ironSource BaseRewardedVideo, with the same load, show and
 * callback flow as the interstitial wrapper plus reward reporting. loadAd validates the placement
 * id, stores the mediation listener and builds a fresh TPReward bound to one shared callback
 * object. When the ad unit data carries a String "userId", loadAd passes it to TradPlus as the
 * "user_id" custom parameter before loading. The callback object forwards TradPlus events to
 * whichever mediation listener a load or show stored last. showAd checks for an existing, ready ad
 * and a current TradPlus Activity before showing.
 */
package com.ironsource.adapters.custom.hkwl;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

import java.util.HashMap;
import java.util.Map;

public class HKWLCustomRewardedVideo extends BaseRewardedVideo<HKWLCustomAdapter> {
    private static final String TAG = "TPReward";
    /**
     * Replaced on each successful load and on every show. Callbacks skip reporting while it is
     * null.
     */
    private RewardedVideoAdListener mISAdListener;
    /**
     * Null until the first load with a slot id. Each such load replaces it with a new TPReward.
     */
    private TPReward tpReward;

    public HKWLCustomRewardedVideo(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    /**
     * Shared by every TPReward this instance creates, so events from any of them reach the current
     * mediation listener.
     */
    private final RewardAdListener rewardAdListener = new RewardAdListener() {
        @Override
        public void onAdLoaded(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onAdLoaded: ");
            if (mISAdListener != null) {
                mISAdListener.onAdLoadSuccess();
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
        public void onAdImpression(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onAdImpression: ");
            if (mISAdListener != null) {
                // One TradPlus impression yields both opened and show success, in that order.
                mISAdListener.onAdOpened();
                mISAdListener.onAdShowSuccess();
            }
        }

        @Override
        public void onAdFailed(TPAdError tpAdError) {
            Log.i(TAG, "onAdFailed: ");
            if (mISAdListener != null) {
                // All load failures map to no-fill. TradPlus code and message pass through,
                // falling back to 0 and "" without an error object.
                if (tpAdError != null) {
                    String errorMsg = tpAdError.getErrorMsg();
                    int errorCode = tpAdError.getErrorCode();
                    mISAdListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL,
                            errorCode, errorMsg);
                } else mISAdListener.onAdLoadFailed((AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL), 0, "");
            }
        }

        @Override
        public void onAdClosed(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onAdClosed: ");
            if (mISAdListener != null) {
                mISAdListener.onAdClosed();
            }
        }

        @Override
        public void onAdVideoEnd(TPAdInfo tpAdInfo) {

        }


        @Override
        public void onAdVideoStart(TPAdInfo tpAdInfo) {


        }

        // The reward is forwarded as its own event, so the order of rewarded and closed follows
        // the order in which TradPlus sends them.
        @Override
        public void onAdReward(TPAdInfo tpAdInfo) {
            Log.i(TAG, "onAdReward: ");
            if (mISAdListener != null) {
                mISAdListener.onAdRewarded();
            }
        }

        @Override
        public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
            Log.i(TAG, "onAdVideoError: ");
            if (mISAdListener != null) {
                if (tpAdError != null) {
                    String errorMsg = tpAdError.getErrorMsg();
                    int errorCode = tpAdError.getErrorCode();
                    // Playback errors become show failures, using the same code and message
                    // fallback as load failures.
                    mISAdListener.onAdShowFailed(errorCode, errorMsg);
                } else mISAdListener.onAdShowFailed(0, "");

            }
        }
    };

    /**
     * Casts the generic listener, so the caller must pass a RewardedVideoAdListener.
     */
    public void loadAd(AdData adData, Activity activity, AdapterAdListener adapterAdListener) {
        loadAd(adData, activity, (RewardedVideoAdListener) adapterAdListener);
    }

    public void loadAd(AdData adData, Activity activity, RewardedVideoAdListener rewardedVideoAdListener) {
        String slot = adData.getString("placementid");
        // An empty or missing "placementid" fails with an internal error and code 1002. It returns
        // before the listener or ad object is touched, so a previously loaded tpReward remains.
        if (TextUtils.isEmpty(slot)) {
            Log.i(TAG, "loadAd Failed to request Reward Video Ads because of missing slot id.");
            rewardedVideoAdListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, "Missing required slot id.");
            return;
        }
        // The listener is stored before loading so early callbacks have a target.
        mISAdListener = rewardedVideoAdListener;
        tpReward = new TPReward(activity,slot);
        tpReward.setAdListener(rewardAdListener);
        // The user id lookup is wrapped in a catch-all. If reading the ad unit data throws, for
        // example on a null map, only a stack trace is printed and the load still proceeds without
        // custom params.
        try {
            Map<String, Object> adUnitData = adData.getAdUnitData();

            if (adUnitData.containsKey("userId")) {
                Object user_id = adUnitData.get("userId");
                // Only a String value is forwarded. For example, userId "42" becomes {"user_id":
                // "42"}, while an Integer 42 is ignored and no custom params are set.
                if (user_id instanceof String) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("user_id", (String) user_id);
                    tpReward.setCustomParams(map);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Log.i(TAG, "loadAd slot :" + slot);
        tpReward.loadAd();
    }

    public void showAd(AdData adData, AdapterAdListener adapterAdListener) {
        showAd(adData, (RewardedVideoAdListener) adapterAdListener);
    }

    public void showAd(AdData adData, RewardedVideoAdListener rewardedVideoAdListener) {
        // The new listener is stored before any check, so the failure reports below and later show
        // callbacks go to this caller's listener.
        mISAdListener = rewardedVideoAdListener;
        if (tpReward == null) {
            rewardedVideoAdListener.onAdShowFailed(0, "tpReward == null");
            return;
        }
        if (!tpReward.isReady()) {
            mISAdListener.onAdShowFailed(0, "tpReward is not ready");
            return;
        }
        // The ad shows on the Activity TradPlus currently tracks. If none is tracked, this is
        // reported as a show failure instead of showing.
        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if (activity == null) {
            mISAdListener.onAdShowFailed(0, "activity == null");
            return;
        }
        tpReward.showAd(activity, "");
    }

    @Override
    public boolean isAdAvailable(AdData adData) {
        // True only after a load created the ad object and TradPlus reports it ready.
        return tpReward != null && tpReward.isReady();
    }

}

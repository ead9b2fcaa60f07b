/*
 * Adapts an ATRewardVideoAd to the mediation SDK's rewarded-video adapter, reporting load success
 * only when the ad's price meets a floor. loadAd reads placement_id, builds the ad and uses
 * ImpressionUtils to find an ImpressionData by reflection on the load listener; that record's
 * revenue becomes the floor. If the record's auction id was already recorded as loaded for this
 * placement, the floor check runs at once; otherwise load runs, and onRewardedVideoAdLoaded
 * records the auction id and then checks the floor. checkEcpmFloor sets ecpmFloorMet, which
 * isAdAvailable requires and showAd clears, and showAd stores the listener that playback callbacks
 * report to.
 */
package com.ironsource.adapters.custom.adsyield;

import android.app.Activity;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.ironsource.environment.ContextProvider;
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.model.NetworkSettings;

public class AdsyieldCustomRewardedVideo extends BaseRewardedVideo<AdsyieldCustomAdapter> {

    public static String TAG = "AdsyieldCustomRewardedVideo";

    public ATRewardVideoAd rewardVideoAd; // 激励视频广告
    /**
     * Set only by showAd; play, close, reward and click events go to it and are dropped while it
     * is null.
     */
    public RewardedVideoAdListener listener;

    public String placementId;
    /**
     * Auction id of the matched ImpressionData, or empty; it is recorded per placement when a load
     * completes so a later loadAd with the same id can skip load.
     */
    public String auctionId;
    public String instanceName;
    /**
     * True only after a passing floor check; showAd resets it, so an ad that has been shown is not
     * reported available until a new check passes.
     */
    public boolean ecpmFloorMet;

    @Override
    public void loadAd(AdData adData, Activity activity, RewardedVideoAdListener adListener) {
        AdsyieldLogger.log(TAG + " loadAd -- ");
        // 获取广告位ID
        placementId = adData.getString("placement_id");
        // With no placement id no ad is created, and failure is reported with code 0.
        if (TextUtils.isEmpty(placementId)) {
            if (adListener == null) return;
            adListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 0, "placementId is empty");
            return;
        }

        // Reset so that a load without a matched impression records an empty auction id.
        auctionId = "";
        instanceName = adData.getString("instanceName");
        // The ad is built with the application context; the activity itself is passed only to
        // load.
        rewardVideoAd = new ATRewardVideoAd(activity.getApplicationContext(), placementId);

        // 广告事件监听
        ImpressionData impressionData = ImpressionUtils.findImpressionData(instanceName, placementId, adListener, ImpressionUtils.REWARDED_VIDEO_TYPE);
        // The listener is attached before load or reuse. Load callbacks report to the adListener
        // argument, while playback callbacks report to the field set by showAd.
        rewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // 此处广告已下载完成
                AdsyieldLogger.log(TAG + " onRewardedVideoAdLoaded, instanceName: " + instanceName + ", loaded -- check price");
                // Stores auctionId under the key "placementId_1", for example "p1_1", so a
                // repeated loadAd for that auction reuses this ad.
                ImpressionUtils.addAuctionId(placementId, ImpressionUtils.REWARDED_VIDEO_TYPE, auctionId);
                checkEcpmFloor(impressionData, adListener);
            }

            @Override
            public void onRewardedVideoAdFailed(AdError errorCode) {
                // 此处广告加载失败
                AdsyieldLogger.log(TAG + " onRewardedVideoAdFailed, instanceName: " + instanceName + ", " + errorCode.getFullErrorInfo());
                if (adListener == null) return;
                adListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, Integer.parseInt(errorCode.getCode()), errorCode.getFullErrorInfo());
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                // 此处广告开始播放
                if (listener == null) return;
                listener.onAdOpened();
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                // 此处广告播放结束
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError errorCode, ATAdInfo entity) {
                // 此处广告已播放失败
                if (listener == null) return;
                // Show failures use the fixed code 1000 with the network's full error text.
                listener.onAdShowFailed(1000, errorCode.getFullErrorInfo());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                // 此处广告已关闭
                if (listener == null) return;
                listener.onAdClosed();
            }

            @Override
            public void onReward(ATAdInfo entity) {
                // 此处广告已给奖
                if (listener == null) return;
                listener.onAdRewarded();
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                // 此处广告已点击
                if (listener == null) return;
                listener.onAdClicked();
            }
        });

        // 同一auctionId的广告已加载过时，直接校验价格，不再重复load
        if (impressionData != null && impressionData.getRevenue() > 0) {
            auctionId = impressionData.getAuctionId();
            // Reuse needs this exact id to have been recorded by an earlier
            // onRewardedVideoAdLoaded for the same placement and type, and not yet cleared by a
            // passing floor check.
            if (ImpressionUtils.containsAuctionId(placementId, ImpressionUtils.REWARDED_VIDEO_TYPE, auctionId)) {
                AdsyieldLogger.log(TAG + " instanceName: " + instanceName + ", hasLoaded -- check price");
                checkEcpmFloor(impressionData, adListener);
                return;
            }
        }
        rewardVideoAd.load(activity);
    }

    @Override
    public void showAd(AdData adData, RewardedVideoAdListener adListener) {
        AdsyieldLogger.log(TAG + " showAd -- instanceName: " + instanceName);
        // Cleared before showing, so isAdAvailable reports false until a later load passes the
        // floor again.
        ecpmFloorMet = false;
        // If loadAd never created an ad, nothing is shown and no callback fires.
        if (rewardVideoAd != null ) {
            listener = adListener;
            // The ad is shown on the activity that ContextProvider reports as active, not on the
            // one given to loadAd.
            rewardVideoAd.show(ContextProvider.getInstance().getCurrentActiveActivity());
        }
    }

    @Override
    public boolean isAdAvailable(AdData adData) {
        boolean isAdAvailable = ecpmFloorMet && rewardVideoAd != null && rewardVideoAd.isAdReady();
        AdsyieldLogger.log(TAG + " isAdAvailable -- " + isAdAvailable);
        return isAdAvailable;
    }

    public AdsyieldCustomRewardedVideo(NetworkSettings networkSettings) {
        super(networkSettings);
        AdsyieldLogger.log(TAG + " call constructor method");
    }

    // 校验价格是否满足底价
    public final void checkEcpmFloor(ImpressionData impressionData, RewardedVideoAdListener adListener) {
        ATAdInfo adInfo = rewardVideoAd.checkAdStatus().getATTopAdInfo();
        double price = adInfo != null ? adInfo.getPublisherRevenue() : 0; // 当前Placement Level意义下 最高eCPM AdInfo的真实价格
        double ecpmFloor = impressionData != null ? impressionData.getRevenue() : 0; // 底价取自impressionData中的revenue
        if (price >= ecpmFloor) {
            AdsyieldLogger.log(TAG + " instanceName: " + instanceName + ", check price, meet ecpm floor" + " -- \n");
            ImpressionUtils.clearAuctionIds(placementId, ImpressionUtils.REWARDED_VIDEO_TYPE);
            ecpmFloorMet = true;
            if (adListener == null) return;
            adListener.onAdLoadSuccess();
        } else {
            AdsyieldLogger.log(TAG + " instanceName: " + instanceName + ", check price, no meet ecpm floor" + " -- \n");
            ecpmFloorMet = false;
            if (adListener == null) return;
            adListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 1, "no meet ecpm floor");
        }
    }
}

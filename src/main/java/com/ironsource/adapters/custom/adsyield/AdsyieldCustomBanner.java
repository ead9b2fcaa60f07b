/*
 * Loads a banner through ATBannerView and reports it to the BannerAdListener only if the loaded
 * ad's publisher revenue is at least the revenue of the impression data found for this instance.
 * loadAd converts the requested size from dp to pixels, gives it to the SDK as local extras, and
 * reuses it later for the layout parameters. Auction ids kept by ImpressionUtils under ad type 3
 * let a later load with an already recorded auction skip the network request and go straight to
 * the price check. checkPrice reads bannerView without a null check, so it needs a prior loadAd.
 */
package com.ironsource.adapters.custom.adsyield;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.BaseBanner;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.model.NetworkSettings;

import java.util.HashMap;
import java.util.Map;

public class AdsyieldCustomBanner extends BaseBanner<AdsyieldCustomAdapter> {

    public static String TAG = "AdsyieldCustomBanner";
    public String instanceName;
    public String placementId;
    /**
     * Replaced with a new view on every loadAd that passes the placement check.
     */
    public ATBannerView bannerView;
    /**
     * Pixel sizes set in loadAd and reused by checkPrice for the layout parameters.
     */
    public int width;
    public int height;
    /**
     * Reset to "" on each load and taken from the impression data only when its revenue is
     * positive.
     */
    public String auctionId;

    // Constructor
    public AdsyieldCustomBanner(NetworkSettings providerSettings) {
        super(providerSettings);
        AdsyieldLogger.log(TAG + " call constructor method");
    }

    @Override
    public void destroyAd(AdData adData) {
        // mainLooper actually holds the calling thread's looper, which is null on a thread without
        // one; the comparison only feeds the log.
        Looper mainLooper = Looper.myLooper();
        Looper looper = Looper.getMainLooper();
        AdsyieldLogger.log(TAG + " destroyAd -- , in main thread: " + (mainLooper == looper));
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public void loadAd(AdData adData, Activity activity,
                       ISBannerSize isBannerSize, BannerAdListener listener) {

        AdsyieldLogger.log(TAG + " loadAd -- ");
        placementId = adData.getString("placement_id");
        // A null or empty placement fails with internal error code 0 before any view is created.
        if (TextUtils.isEmpty(placementId)) {
            if (listener != null) {
                listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL,  0,
                        "placementId is empty");
            }
            return;
        }
        auctionId = "";
        instanceName = adData.getString("instanceName");
        bannerView = new ATBannerView(activity);
        bannerView.setPlacementId(placementId);
        // Standard sizes map to fixed dp: LARGE 320x90, RECTANGLE 300x250, and SMART 728x90 only
        // when the screen width in pixels exceeds 720 dp converted by the same helper. Every other
        // case, including SMART on a narrower screen, gets 320x50.
        if (!TextUtils.equals(isBannerSize.getDescription(), "CUSTOM")) {
            if (isBannerSize == ISBannerSize.LARGE) {
                width = ImpressionUtils.dpToPx(activity,320);
                height = ImpressionUtils.dpToPx(activity,90);
            } else if (isBannerSize == ISBannerSize.RECTANGLE) {
                width = ImpressionUtils.dpToPx(activity, 300);
                height = ImpressionUtils.dpToPx(activity, 250 );
            } else if (isBannerSize == ISBannerSize.SMART
                    && activity.getResources().getDisplayMetrics().widthPixels > ImpressionUtils.dpToPx(activity, 720)){
                width = ImpressionUtils.dpToPx(activity, 728);
                height = ImpressionUtils.dpToPx(activity, 90);
            } else {
                width = ImpressionUtils.dpToPx(activity, 320);
                height = ImpressionUtils.dpToPx(activity, 50);
            }
        } else {
            // CUSTOM sizes use the width and height the size itself carries, treated as dp.
            width = ImpressionUtils.dpToPx(activity, isBannerSize.getWidth());
            height = ImpressionUtils.dpToPx(activity, isBannerSize.getHeight());
        }
        // Type 3 identifies banners in every ImpressionUtils call here; the result may be null and
        // then counts as a zero floor.
        ImpressionData impressionData = ImpressionUtils.findImpressionData(instanceName, placementId, listener,
                3);

        bannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                AdsyieldLogger.log(getTag() + " onBannerLoaded, instanceName: " + instanceName + ", loaded -- check price");
                // Records the auctionId in effect for this load ("" when no positive-revenue
                // impression was found), so a later loadAd with the same auction id takes the fast
                // path.
                ImpressionUtils.addAuctionId(placementId, 3, auctionId);
                checkPriceFor(AdsyieldCustomBanner.this, impressionData, listener);
            }

            @Override
            public void onBannerFailed(AdError error) {
                AdsyieldLogger.log(getTag() + " onBannerFailed, instanceName: " + instanceName + ", " + error.getFullErrorInfo());
                if (listener != null) {
                    // The SDK error code is parsed as a decimal integer to become the numeric
                    // failure code.
                    listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, Integer.parseInt(error.getCode()),
                            error.getFullErrorInfo());
                }
            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onBannerShow(ATAdInfo entity) {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }

            // Close events are not forwarded to the listener.
            @Override
            public void onBannerClose(ATAdInfo entity) {

            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {
                // Each successful auto refresh is reported as another onAdOpened.
                if (listener != null) {
                    listener.onAdOpened();
                }
            }

            @Override
            public void onBannerAutoRefreshFail(AdError error) {
                AdsyieldLogger.log(getTag() + "onBannerAutoRefreshFail, instanceName: " + instanceName + ", " + error.getFullErrorInfo());
                if (listener != null) {
                    // Refresh failures reach the listener as no-fill load failures, even after a
                    // successful load.
                    listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, Integer.parseInt(error.getCode()),
                            error.getFullErrorInfo());
                }
            }
        });
        // Fast path: when the impression has positive revenue and its auction id is already
        // recorded, the price check runs at once and loadAd is never called.
        if (impressionData != null && impressionData.getRevenue() > 0) {
            auctionId = impressionData.getAuctionId();
            if (ImpressionUtils.containsAuctionId(placementId, 3, auctionId)) {
                AdsyieldLogger.log(TAG + " instanceName: " + instanceName + ", hasLoaded -- check price");
                checkPriceFor(AdsyieldCustomBanner.this, impressionData, listener);
                return;
            }
        }

        // The pixel size computed above goes to the SDK under key_width and key_height.
        Map<String, Object> localExtra = new HashMap<>(4);
        localExtra.put("key_width", width);
        localExtra.put("key_height", height);
        bannerView.setLocalExtra(localExtra);
        bannerView.loadAd();
    }

    public static String getTag() {
        return TAG;
    }

    public static String getInstanceName(AdsyieldCustomBanner banner) {
        return banner.instanceName;
    }

    /**
     * Lets the anonymous listener reach the instance price check through a static call.
     */
    public static void checkPriceFor(AdsyieldCustomBanner banner, ImpressionData impressionData, BannerAdListener listener) {
        banner.checkPrice(impressionData, listener);
    }

    public static String getPlacementId(AdsyieldCustomBanner banner) {
        return banner.placementId;
    }

    public static String getAuctionId(AdsyieldCustomBanner banner) {
        return banner.auctionId;
    }

    // Reports success only when the loaded ad's revenue reaches the impression's revenue
    public final void checkPrice(ImpressionData impressionData, BannerAdListener listener) {
        // A missing top ad info counts as revenue 0 and missing impression data as a floor of 0,
        // so with neither the check passes (0 >= 0). For example, 1.2 against 1.5 fails with code
        // 1, while 1.5 against 1.5 passes.
        ATAdInfo atTopAdInfo = bannerView.checkAdStatus().getATTopAdInfo();
        double ecpm1 = atTopAdInfo !=null ? atTopAdInfo.getPublisherRevenue() : 0;
        double ecpm2 = impressionData != null ? impressionData.getRevenue() : 0;
        if (ecpm1 >= ecpm2) {
            AdsyieldLogger.log(TAG + " instanceName: " + instanceName + ", check price, meet ecpm floor -- \n");
            // Passing clears every recorded type 3 auction id for the placement, so the next load
            // with that auction goes to the network.
            ImpressionUtils.clearAuctionIds(placementId, 3);
            // Called before the view is handed to the listener.
            bannerView.timeUpRefreshView();
            if (listener != null) {
                // Uses the pixel size from loadAd and centers the banner in its parent.
                FrameLayout.LayoutParams adsyieldLayout = new FrameLayout.LayoutParams(width, height);
                adsyieldLayout.gravity = Gravity.CENTER;
                listener.onAdLoadSuccess(bannerView, adsyieldLayout);
            }
        } else {
            AdsyieldLogger.log(TAG + " instanceName: " + instanceName + ", check price, no meet ecpm floor -- \n");
            if (listener != null) {
                listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 1,
                        "no meet ecpm floor");
            }
        }
    }

}

/*
 * Static bridge between a Unity game and two NativeAdViewContainer instances, one for small ads
 * (type 0) and one for medium ads (any other type). Init must run first to find the views in the
 * activity layout, and SetNativeAdsIds must supply unit lists before LoadNativeAds walks them.
 * Loads run one at a time: s_isLoadingAd marks a request in flight, further requests are queued,
 * and each load success or failure starts the next one. Loaded ads are added to their container
 * and announced to the Unity object VGame_NativeAdmob, as are paid events; hiding an ad can
 * trigger a reload of its unit unless manual loading is on.
 */
package com.norbenex.admob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.unity3d.player.UnityPlayer;
import com.norbenex.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NativeAdsController {

    private static final String TAG = "NativeAdsController";
    /**
     * A queued load of adUnit into adHandler, held while another load is in flight.
     */
    public static class NativeAdLoadRequest {
        public NativeAdViewContainer adHandler;
        public String adUnit;

        NativeAdLoadRequest(NativeAdViewContainer adContainer, String adUnit) {
            this.adHandler = adContainer;
            this.adUnit = adUnit;
        }
    }

    static ViewGroup s_nativeAdContainer;
    static NativeAdViewContainer s_mediumNativeAdView;
    static NativeAdViewContainer s_smallNativeAdView;
    /**
     * One AdLoader per unit id, reused on later loads; its callbacks stay bound to the container
     * given when it was first built.
     */
    static HashMap<String, AdLoader> s_adLoaders = new HashMap<>();
    static ArrayList<NativeAdLoadRequest> s_pendingNativeAdLoadRequests = new ArrayList<>();
    private static String[] s_adUnitSmalls;
    private static String[] s_adUnitMediums;
    private static Activity s_mainActivity;
    private static boolean s_manualLoad = false;
    /**
     * True from the start of a load until its success, failure or destroyed-activity callback; it
     * makes later requests wait in the pending queue.
     */
    private static boolean s_isLoadingAd;


    /**
     * The containers get fixed ids, 1 for medium and 0 for small, and OnNativeAdLoaded reports
     * these. Button drawables are looked up by name, and getIdentifier returns 0 when no such
     * drawable exists.
     */
    public static void Init(Activity mainActivity) {
        s_mainActivity = mainActivity;
        s_nativeAdContainer = mainActivity.findViewById(R.id.native_ad_container);
        s_nativeAdContainer.setVisibility(View.GONE);
        String packName = mainActivity.getPackageName();
        int buttonResId = mainActivity.getResources().getIdentifier("native_button", "drawable", packName);
        s_mediumNativeAdView = s_nativeAdContainer.findViewById(R.id.gnt_medium_native_ad);
        s_mediumNativeAdView.Init(1, buttonResId);
        s_mediumNativeAdView.setVisibility(View.GONE);
        int smallButtonResId = mainActivity.getResources().getIdentifier("native_button_small", "drawable", packName);
        s_smallNativeAdView = s_nativeAdContainer.findViewById(R.id.gnt_small_native_ad);
        s_smallNativeAdView.Init(0, smallButtonResId);
        s_smallNativeAdView.setVisibility(View.GONE);
    }
    public static void SetDelayConfig(boolean isToDelay, int seconds) {
        s_smallNativeAdView.SetDelayConfig(isToDelay, seconds);
        s_mediumNativeAdView.SetDelayConfig(isToDelay, seconds);
    }
    public static void SetDelayRefresh(int seconds) {
        s_smallNativeAdView.SetDelayRefresh(seconds);
        s_mediumNativeAdView.SetDelayRefresh(seconds);
    }
    /**
     * Type 0 maps to the small container; every other value, including 1 and -1, maps to the
     * medium one.
     */
    private static NativeAdViewContainer GetNativeAdViewByType(int adType)
    {
        switch (adType)
        {
            case 0:
                return s_smallNativeAdView;
        }
        return s_mediumNativeAdView;
    }
    public static boolean IsNativeAdsReady(String adId, int adType) {
        return GetNativeAdViewByType(adType).HaveAd(adId);
    }

    /**
     * Does nothing when no matching ad is queued. Otherwise it inflates the template if needed,
     * sizes and colors it, then shows the ad; SetDisplay must follow LazyInit because it colors
     * only children that LazyInit has found.
     */
    public static void ShowNativeAds(String adId, int adType, int topMargin, int leftMargin,int width, int height, String textColor, String buttonTextColor) {

        Log.d(TAG, adType + ":" + adId + ":ShowNativeAds ");
        NativeAdViewContainer nadv = GetNativeAdViewByType(adType);
        if(!nadv.HaveAd(adId)) {
            return;
        }
        nadv.LazyInit();
        nadv.SetDisplay(topMargin, leftMargin, width, height, textColor, buttonTextColor);
        nadv.ShowAd(adId);
        s_nativeAdContainer.setVisibility(View.VISIBLE);

    }
    /**
     * If an ad is showing, this hides it and then asks the container which unit to reload; an
     * empty answer means the ad was requeued or no unit is waiting.
     */
    public static void HideNativeAds(int adType) {

        NativeAdViewContainer nadv = GetNativeAdViewByType(adType);
        if(nadv.IsShowing())
        {
            Log.d(TAG, adType + ":HideNativeAds");
            nadv.HideAd();
            String adUnit = nadv.RefreshAds();
            if(!s_manualLoad && !adUnit.isEmpty()) {
                LoadNativeAds_Implement(nadv, adUnit);
            }
        }
        // hide the shared container once neither ad view is visible
        if(!s_smallNativeAdView.IsShowing() && !s_mediumNativeAdView.IsShowing()) {
            s_nativeAdContainer.setVisibility(View.GONE);
        }
    }

    public static void SetNativeAdsIds(String[] smallAdUnitIds, String[] mediumAdUnitIds) {
        s_adUnitSmalls = smallAdUnitIds;
        s_adUnitMediums = mediumAdUnitIds;

    }

    /**
     * -1 loads both lists, 0 only the small one, 1 only the medium one. SetNativeAdsIds must have
     * run, since iterating a null array throws.
     */
    public static void LoadNativeAds(int adType) {
        if(adType == -1 || adType == 0) {
            for (String adUnitId : s_adUnitSmalls) {
                LoadNativeAds_Implement(s_smallNativeAdView, adUnitId);
            }
        }
        if(adType == -1 || adType == 1) {
            for (String adUnitId : s_adUnitMediums) {
                LoadNativeAds_Implement(s_mediumNativeAdView, adUnitId);
            }
        }
    }
    /**
     * Skips units that already have a queued ad in this container; otherwise it starts the load
     * now or queues it behind the one in flight.
     */
    public static void LoadNativeAds_Implement(NativeAdViewContainer handler, String adId) {
        if(handler.HaveAd(adId))
            return;
        if(s_isLoadingAd) {
            s_pendingNativeAdLoadRequests.add(new NativeAdLoadRequest(handler, adId));
        }else {
            LoadNativeAds_Internal(handler, adId);
        }
    }

    static void LoadNativeAds_Internal(NativeAdViewContainer handler, String adId) {
        // Empty unit ids are ignored without marking a load as in progress.
        if(adId.isEmpty())
            return;
        Log.d(TAG, "LoadAds_Internal " + handler.GetId() + " - " + adId);
        AdLoader loader = GetOrCreateAdLoader(handler, adId);
        AdRequest adRequest = new AdRequest.Builder().build();
        loader.loadAd(adRequest);
        //mark loading ad
        s_isLoadingAd = true;
    }
    static AdLoader GetOrCreateAdLoader(NativeAdViewContainer handler, String adId) {
        // The cache key is the unit id alone, so a later call for the same unit with another
        // container reuses the first container's callbacks.
        if(s_adLoaders.containsKey(adId))
            return s_adLoaders.get(adId);
        // Loads a native ad.
        AdLoader adLoader = new AdLoader.Builder(s_mainActivity, adId)
                .forNativeAd(
                        ad -> {

                            // If this callback occurs after the activity is destroyed, you must
                            // call destroy and return or you may get a memory leak.
                            boolean isDestroyed = false;
                            try{
                                isDestroyed = s_mainActivity.isDestroyed();
                            }catch (java.lang.NoSuchMethodError ex){
                              isDestroyed = s_mainActivity.isFinishing() || s_mainActivity.isChangingConfigurations();
                            }
                            // For a destroyed activity, the ad is freed and the loading flag is
                            // cleared without handing the ad to a container.
                            if (isDestroyed) {
                                ad.destroy();
                                s_isLoadingAd = false;
                                return;
                            }

                            // The container id goes to Unity as a string, then the next pending
                            // load is started.
                            int adKey = handler.GetId();
                            String adNetwork = AdmobAdsHelper.GetAdSourceName(ad.getResponseInfo());
                            ad.setOnPaidEventListener(new NativeAdsController.OnAdsPaidListener(adId, adNetwork));
                            handler.AddAd(ad, adId);
                            Log.d(TAG, "Native Ad Loaded " + adKey + " - " + adId);
                            UnityPlayer.UnitySendMessage("VGame_NativeAdmob", "OnNativeAdLoaded", adKey + "");
                            UpdatePendingNativeAdsRequests();
                        })
                .withAdListener(new ImplementAdListener (handler, adId))
                .build();
        s_adLoaders.put(adId, adLoader);
        return adLoader;
    }
    /**
     * Clears the in-flight flag, then drops queued requests with empty unit ids until it finds one
     * to start. If the queue runs out, the last request removed is still passed on, and
     * LoadNativeAds_Internal ignores it when its unit is empty.
     */
    static void UpdatePendingNativeAdsRequests()
    {
        s_isLoadingAd = false;

        NativeAdLoadRequest pairObj = null;
        while (!s_pendingNativeAdLoadRequests.isEmpty()) {

            pairObj = s_pendingNativeAdLoadRequests.remove(0);

            if (!pairObj.adUnit.isEmpty())
                break;
        }
        if (pairObj != null)
            LoadNativeAds_Internal(pairObj.adHandler, pairObj.adUnit);
    }

    public static void SetManualLoad(boolean b) {
        s_manualLoad = b;
    }
    static class ImplementAdListener extends AdListener {
        private final String adUnit;
        private final NativeAdViewContainer adContainer;
        public ImplementAdListener(NativeAdViewContainer adContainer, String adUnit) {
            this.adContainer = adContainer;
            this.adUnit = adUnit;
        }
        @Override
        public void onAdClicked() {
            // Lets RefreshAds destroy a clicked ad instead of requeueing it.
            adContainer.clicked = true;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            int adKey = adContainer.GetId();
            Log.e(TAG, "onAdFailedToLoad " + adKey + " - " + adUnit);
            //mark loading ad , finished since no ad can be loaded
            UpdatePendingNativeAdsRequests();
            //delay 2s to reload
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                LoadNativeAds_Implement(adContainer,adUnit);
            }, 2000L);
        }
    }
    static class OnAdsPaidListener implements OnPaidEventListener {
        private final String adUnit;
        private final String adSourceName;

        public OnAdsPaidListener(String adUnit, String adSourceName) {
            this.adUnit = adUnit;
            this.adSourceName = adSourceName;
        }

        @Override
        public void onPaidEvent(AdValue adValue) {
            long valueMicros = adValue.getValueMicros();
            String currencyCode = adValue.getCurrencyCode();
            int precisionType = adValue.getPrecisionType();

            // Joins unit, source name, value in micros, currency and precision with underscores;
            // for example, 1500 micros in USD with precision 1 ends in "_1500_USD_1".
            UnityPlayer.UnitySendMessage("VGame_NativeAdmob", "OnNativeAdPaid", adUnit + "_" + adSourceName + "_" + valueMicros + "_" + currencyCode + "_" + precisionType);
        }
    }
}

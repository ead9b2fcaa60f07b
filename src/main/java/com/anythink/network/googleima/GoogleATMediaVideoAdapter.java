/*
 * Loads a Google IMA video ad for the mediation layer and maps IMA callbacks onto the framework's
 * load and impression listeners. A load checks the video player and the tag URL in serviceExtras,
 * then rewrites the tag URL with merged query parameters and privacy flags. On the main thread it
 * builds the IMA loader, settings and request. When IMA returns an AdsManager, the manager is set
 * up with rendering settings. A VMAP offer is reported as cached at that point; other types are
 * reported on the LOADED event. The loaded-callback, the shared adEventListener and the destroy
 * path all use the same adsLoader, adsManager, adContainer, adPlayer and videoType fields set
 * during the load.
 */
package com.anythink.network.googleima;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.ATSDK;
import com.anythink.mediavideo.unitgroup.api.CustomMediaVideoAdapter;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdProgressInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.UiElement;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GoogleATMediaVideoAdapter extends CustomMediaVideoAdapter {
    /**
     * Tag used by both the gated logDebug and the unconditional Log.i in parseQueryParams.
     */
    private static final String logTag = "GoogleATMediaVideoAdapter";


    /**
     * Replaced on every requestAds; the previous loader is released first.
     */
    AdsLoader adsLoader;
    /**
     * Non-null only between a successful manager load and destory or the next request, which is
     * what isAdReady reports.
     */
    AdsManager adsManager;
    ImaSdkFactory imaSdkFactory;
    protected ViewGroup adContainer;
    VideoAdPlayer adPlayer;

    private String placementId;
    private String adTagUrl;

    /**
     * The video_type extra is compared against these two strings; any value other than the VMAP
     * string behaves like VAST.
     */
    private final String vastType = "VAST";
    private final String vmapType = "VMAP";


    private long loadTimeout = 0;
    String videoType = vastType;

    /**
     * Gates the COMPLETED and ALL_ADS_COMPLETED callbacks, which reach the impression listener
     * only while this is 0.
     */
    int adBreakIndex = 0;

    static void log(String msg) {
        logDebug(msg);
    }


    @Override
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serviceExtras, Map<String, Object> localExtras) {
        // Created before validation and built on the application context so it does not hold an
        // Activity; the same instance goes into the IMA display container and later into the
        // cached ad.
        adContainer = new FrameLayout(context.getApplicationContext());


        // A framework player is required because requestAds wraps it in GoogleATAdPlayerAdapter
        // for IMA to drive.
        if (mATVideoAdPlayer == null) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "ATVideoPlayer is empty");
            }
            return;
        }

        // The unit_id extra carries the full ad tag URL; a missing or empty value ends the load
        // here.
        adTagUrl = ATInitMediation.getStringFromMap(serviceExtras, "unit_id");
        if (TextUtils.isEmpty(adTagUrl)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "AdTagUrl is empty");
            }
            return;
        }

        // Captured before appendUrlParams rewrites adTagUrl, so getNetworkPlacementId reports the
        // tag as configured, without the added parameters.
        placementId = adTagUrl;

        // Defaults to VAST when the extra is absent.
        videoType = ATInitMediation.getStringFromMap(serviceExtras, "video_type", vastType);
        loadTimeout = ATInitMediation
                .getLongFromMap(serviceExtras, "internal_vast_load_timeout", 0L);


        // Runs synchronously, so adTagUrl already holds the rebuilt URL when the posted runnable
        // reads it.
        appendUrlParams(serviceExtras);

        // IMA objects are created on the main thread; any throwable raised while building or
        // sending the request is reported as a load failure, not thrown.
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    requestAds(context.getApplicationContext(), adTagUrl);
                } catch (Throwable t) {
                    notifyATLoadFail("", "IMA requestAd with exception " + t.getMessage());
                }
            }
        });
    }

    private void requestAds(Context context, String addTagUrl) {
        adPlayer = new GoogleATAdPlayerAdapter(context, mATVideoAdPlayer);
        // Binds the off-screen container and the player adapter; IMA renders into this container,
        // which GoogleATMediaVideoBaseAd later attaches to a visible parent.
        AdDisplayContainer adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(adContainer, adPlayer);
        imaSdkFactory = ImaSdkFactory.getInstance();
        ImaSdkSettings imaSdkSettings = imaSdkFactory.createImaSdkSettings();
        // Without a config, IMA keeps its own defaults for debug mode, language and auto-play of
        // ad breaks.
        if (mATMediaVideoConfig != null) {
            imaSdkSettings.setDebugMode(mATMediaVideoConfig.isEnableDebugMode());
            if (!TextUtils.isEmpty(mATMediaVideoConfig.getSettingLanguage())) {
                imaSdkSettings.setLanguage(mATMediaVideoConfig.getSettingLanguage());
            }
            imaSdkSettings.setAutoPlayAdBreaks(mATMediaVideoConfig.isAutoPlay());
        }


        // Releasing the old loader keeps a repeated load from leaving a second live loader that
        // could still deliver callbacks.
        if (adsLoader != null) {
            adsLoader.release();
        }
        adsLoader = imaSdkFactory.createAdsLoader(context, imaSdkSettings, adDisplayContainer);


        adsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {

                adsManager = adsManagerLoadedEvent.getAdsManager();


                // A null manager ends the load with an error, and no listeners or settings are
                // applied.
                if (adsManager == null) {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError("", "AdsManager return empty");
                    }
                    return;
                }


                adsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {

                    @Override
                    public void onAdError(AdErrorEvent adErrorEvent) {
                        logDebug("AdsManager AdError " + adErrorEvent.getError() + " " + adErrorEvent.getError().getMessage());
                        notifyAdsManagerError(adErrorEvent);
                    }
                });

                // One shared listener instance handles events for every manager this adapter
                // creates.
                adsManager.addAdEventListener(adEventListener);


                AdsRenderingSettings adsRenderingSettings = imaSdkFactory.createAdsRenderingSettings();

                // Preloading is always on for non-VMAP types; for VMAP it follows the config.
                // Example: videoType "VMAP" with no config gives false || false = false.
                adsRenderingSettings.setEnablePreloading((mATMediaVideoConfig != null ? mATMediaVideoConfig.isEnablePreload() : false) || !TextUtils.equals(videoType, vmapType));

                if (mATMediaVideoConfig != null) {
                    // The countdown element is set only when a config exists and does not hide it;
                    // otherwise IMA's default UI element set is used.
                    if (!mATMediaVideoConfig.isHideUICountDown()) {

                        Set<UiElement> uiElementSet = new HashSet<>();
                        uiElementSet.add(UiElement.COUNTDOWN);
                        adsRenderingSettings.setUiElements(uiElementSet);
                    }
                }


                // Falls back to 8 * 1000 = 8000 ms when there is no config.
                adsRenderingSettings.setLoadVideoTimeout(mATMediaVideoConfig != null ? mATMediaVideoConfig.getLoadVideoTimeout() : 8 * 1000);


                adsRenderingSettings.setPlayAdsAfterTime(-1);

                // Must come after the listeners and settings are set up so the first events reach
                // adEventListener.
                adsManager.init(adsRenderingSettings);

                // For non-VMAP types the cached report is deferred to the LOADED case in
                // adEventListener.
                if (mLoadListener != null && TextUtils.equals(videoType, vmapType)) {
                    // VMAP offers are reported as cached once the AdsManager is ready
                    mLoadListener.onAdCacheLoaded(new GoogleATMediaVideoBaseAd(adsManager, adsLoader, adContainer, TextUtils.equals(videoType, vmapType), (GoogleATAdPlayerAdapter) adPlayer));
                }
            }
        });

        // Loader-level errors always go to the load listener, unlike manager errors, which may go
        // to the impression listener.
        adsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {

            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                logDebug("AdsLoader AdError " + adErrorEvent.getError());
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("", "AdsLoader error code=" + adErrorEvent.getError().getErrorCodeNumber() + ",msg=" + adErrorEvent.getError().getMessage());
                }
            }
        });

        // Clearing the old manager before the new request makes isAdReady false until the new
        // manager arrives.
        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }

        AdsRequest request = imaSdkFactory.createAdsRequest();
        request.setAdTagUrl(addTagUrl);
        if (mATMediaVideoConfig != null) {
            request.setAdWillPlayMuted(mATMediaVideoConfig.isVideoMute());
        }

        // IMA polls this for content position; until an impression listener exists it reports no
        // progress, and later it reports the listener's position and duration cast to long.
        request.setContentProgressProvider(new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {

                if (mImpressionListener != null) {
                    return new VideoProgressUpdate((long) mImpressionListener.getCurrentPosition(),
                            (long) mImpressionListener.getVideoDuration());
                } else {
                    return ContentProgressProvider.CONTENT_PROGRESS_NO_PROGRESS;
                }
            }
        });

        // Asynchronous; the result arrives only through the loaded and error listeners registered
        // above.
        adsLoader.requestAds(request);
    }

    /**
     * Registers on adsLoader the same loaded and error listener pair as requestAds; adsLoader must
     * already be set.
     */
    private void addAdsListeners() {
        adsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {


                adsManager = adsManagerLoadedEvent.getAdsManager();

                if (adsManager == null) {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError("", "AdsManager return empty");
                    }
                    return;
                }


                adsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                    @Override
                    public void onAdError(AdErrorEvent adErrorEvent) {
                        logDebug("AdsManager AdError " + adErrorEvent.getError() + " " + adErrorEvent.getError().getMessage());
                        notifyAdsManagerError(adErrorEvent);
                    }
                });

                adsManager.addAdEventListener(adEventListener);


                AdsRenderingSettings adsRenderingSettings = imaSdkFactory.createAdsRenderingSettings();

                adsRenderingSettings.setEnablePreloading((mATMediaVideoConfig != null ? mATMediaVideoConfig.isEnablePreload() : false) || !TextUtils.equals(videoType, vmapType));

                if (mATMediaVideoConfig != null) {
                    if (!mATMediaVideoConfig.isHideUICountDown()) {

                        Set<UiElement> uiElementSet = new HashSet<>();
                        uiElementSet.add(UiElement.COUNTDOWN);
                        adsRenderingSettings.setUiElements(uiElementSet);
                    }
                }


                adsRenderingSettings.setLoadVideoTimeout(mATMediaVideoConfig != null ? mATMediaVideoConfig.getLoadVideoTimeout() : 8 * 1000);

                adsRenderingSettings.setPlayAdsAfterTime(-1);


                adsManager.init(adsRenderingSettings);


                if (mLoadListener != null && TextUtils.equals(videoType, vmapType)) {
                    // VMAP offers are reported as cached once the AdsManager is ready
                    mLoadListener.onAdCacheLoaded(new GoogleATMediaVideoBaseAd(adsManager, adsLoader, adContainer, TextUtils.equals(videoType, vmapType), (GoogleATAdPlayerAdapter) adPlayer));
                }
            }

        });


        adsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {

            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                logDebug("AdsLoader AdError " + adErrorEvent.getError());

                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("", "AdsLoader error code=" + adErrorEvent.getError().getErrorCodeNumber() + ",msg=" + adErrorEvent.getError().getMessage());
                }
            }
        });
    }

    /**
     * A manager error ends the load, or, once an impression listener is set, the playback.
     */
    private void notifyAdsManagerError(AdErrorEvent adErrorEvent) {
        String msg = "AdsManager error code=" + adErrorEvent.getError().getErrorCodeNumber() + ",msg=" + adErrorEvent.getError().getMessage();
        if (mImpressionListener != null) {
            mImpressionListener.onMediaVideoAdPlayError("", msg);
        } else if (mLoadListener != null) {
            mLoadListener.onAdLoadError("", msg);
        }
    }

    /**
     * Handles each event in two steps: first it is forwarded to or held back from
     * mOnIMAEventListener, then it is mapped to framework callbacks whether or not it was held
     * back.
     */
    protected AdEvent.AdEventListener adEventListener = new AdEvent.AdEventListener() {

        @Override
        public void onAdEvent(final AdEvent event) {
            // The lock keeps the queue offer and the forward decision together as one step for
            // each event.
            synchronized (mRecordAdEventQueue) {
                boolean needNotifyListener = true;

                // Break-related events are queued instead of forwarded while interception is on
                switch (event.getType()) {
                    case LOADED:
                    case LOG:
                    case CONTENT_RESUME_REQUESTED:
                    case AD_BREAK_READY:
                    case AD_BREAK_FETCH_ERROR:
                        if (mNeedInterceptBreakAdEvent) {
                            mRecordAdEventQueue.offer(event);
                        }
                        // With interception on, these five types are only queued; with it off they
                        // are forwarded like every other type.
                        needNotifyListener = !mNeedInterceptBreakAdEvent;
                        break;
                    default:
                        break;
                }
                if (mOnIMAEventListener != null && needNotifyListener) {
                    mOnIMAEventListener.onEvent(event);
                }

            }


            // AD_PROGRESS fires repeatedly during playback, so it is left out of the log.
            if (event.getType() != AdEvent.AdEventType.AD_PROGRESS) {
                log("onAdEvent: " + event.getType());
            }
            // This switch runs even for queued events, so LOADED and AD_BREAK_FETCH_ERROR still
            // reach the framework listeners while interception is on.
            switch (event.getType()) {

                case ALL_ADS_COMPLETED:
                    if (mImpressionListener != null && adBreakIndex == 0) {
                        mImpressionListener.onMediaVideoAllAdEnd();
                    }
                    break;


                case CLICKED:
                    if (mImpressionListener != null) {
                        mImpressionListener.onMediaVideoAdClick();
                    }
                    break;


                case TAPPED:
                    if (mImpressionListener != null) {
                        mImpressionListener.onMediaVideoAdTapped();
                    }
                    break;


                case PAUSED:
                    if (mImpressionListener != null) {
                        mImpressionListener.onMediaVideoAdPause();
                    }
                    break;
                case RESUMED:
                    if (mImpressionListener != null) {
                        mImpressionListener.onMediaVideoAdResume();
                    }

                    break;

                case SKIPPED:
                    if (mImpressionListener != null) {
                        mImpressionListener.onMediaVideoAdSkiped();
                    }
                    break;

                case STARTED:
                    if (mImpressionListener != null) {
                        mImpressionListener.onMediaVideoAdStart();
                    }
                    break;

                case AD_PROGRESS:
                    if (adsManager != null) {


                        // Prefers AdProgressInfo; duration stays 0 when it is missing. If the
                        // current time is 0 or less, the manager's VideoProgressUpdate is used.
                        // Example: info gives 0 of 15 and the update gives 2.5, so the callback
                        // receives (2.5, 15).
                        AdProgressInfo progressInfo = adsManager.getAdProgressInfo();
                        double duration = 0;
                        float curProgress = 0;
                        if (progressInfo != null) {
                            duration = progressInfo.getDuration();
                            curProgress = (float) progressInfo.getCurrentTime();
                        }

                        if (curProgress <= 0) {
                            VideoProgressUpdate temp = adsManager.getAdProgress();
                            if (temp != null) {
                                curProgress = temp.getCurrentTime();
                            }
                        }
                        if (mImpressionListener != null) {
                            mImpressionListener.onMediaVideoAdProgress(curProgress, duration);
                        }
                    }

                    break;


                case LOADED:
                    // Each non-VMAP LOADED event creates and reports a new base ad that wraps the
                    // current manager and loader.
                    if (mLoadListener != null && !TextUtils.equals(videoType, vmapType)) {
                        mLoadListener.onAdCacheLoaded(new GoogleATMediaVideoBaseAd(adsManager, adsLoader, adContainer, TextUtils.equals(videoType, vmapType), (GoogleATAdPlayerAdapter) adPlayer));
                    }
                    break;


                case COMPLETED:
                    if (mImpressionListener != null && adBreakIndex == 0) {
                        mImpressionListener.onMediaVideoAdEnd();
                    }
                    break;

                case AD_BREAK_FETCH_ERROR:


                    // Reported only once an impression listener exists; during loading this event
                    // has no effect here.
                    if (mImpressionListener != null) {
                        mImpressionListener.onMediaVideoAdPlayError("", "onAdEvent: AD_BREAK_FETCH_ERROR");
                    }
                    break;

                default:
                    break;

            }


        }


    };


    /**
     * Splits the tag URL at '?', parses the query into a map, overlays config parameters and
     * privacy flags, then rebuilds adTagUrl. Any throwable is swallowed, which leaves adTagUrl as
     * it was.
     */
    private void appendUrlParams(Map<String, Object> serviceExtras) {
        try {

            String originUrl = adTagUrl;
            String adTypeUrl = "";


            HashMap<String, Object> map = new HashMap<String, Object>();
            try {
                // With several '?' only the first two pieces are used. Example: "a?b?c" gives base
                // "a" and query "b", and "c" is dropped.
                String[] urlArray = originUrl.split("\\?");
                if (urlArray.length >= 2) {
                    adTypeUrl = urlArray[0];
                    String urlParams = urlArray[1];
                    map = parseQueryParams(urlParams, map);

                } else if (urlArray.length > 0) {
                    // A URL without '?' keeps its whole text as the base and starts with an empty
                    // map.
                    adTypeUrl = urlArray[0];
                }
            } catch (Throwable e) {

                if (ATSDK.isNetworkLogDebug()) {
                    e.printStackTrace();
                }

            }
            // Config entries are put after the tag's own parameters, so they override same-named
            // keys. Keys and values are trimmed. A null value throws here and skips the remaining
            // entries, but entries already added stay in the map.
            if (mATMediaVideoConfig != null && mATMediaVideoConfig.getUrlTagParams() != null) {
                try {
                    Map<String, String> mMap = mATMediaVideoConfig.getUrlTagParams();
                    for (HashMap.Entry<String, String> entry : mMap.entrySet()) {
                        map.put(entry.getKey().trim(), entry.getValue().trim());
                    }
                } catch (Throwable e) {

                    if (ATSDK.isNetworkLogDebug()) {
                        e.printStackTrace();
                    }

                }
            }


            // Each privacy flag is put after the config overlay, so it overwrites any same-named
            // key from the tag or the config.
            boolean isCCPAOn = ATInitMediation.getBooleanFromMap(serviceExtras, "app_ccpa_switch");
            if (isCCPAOn) {
                map.put("rdp", 1);
            }

            boolean isCoppaOn = ATInitMediation.getBooleanFromMap(serviceExtras, "app_coppa_switch");
            if (isCoppaOn) {

                map.put("tfcd", 1);
            }

            // gdpr_consent defaults to true, so npa=1 is added only when the extra is present and
            // false.
            boolean isGdprOn = !ATInitMediation.getBooleanFromMap(serviceExtras, "gdpr_consent", true);
            if (isGdprOn) {
                map.put("npa", 1);
            }


            // The URL is rebuilt only when the base is non-empty. Example: "?x=1" splits into an
            // empty base and is left unchanged.
            if (!TextUtils.isEmpty(adTypeUrl)) {
                rebuildTagUrl(adTypeUrl, map);
            }


        } catch (Throwable e) {
        }
    }


    /**
     * Each '&' segment is split on '='. A segment without '=' gets an empty value, text after a
     * second '=' is dropped ("k=a=b" gives k→a), and later duplicates overwrite earlier ones.
     * Values are kept as raw, undecoded text.
     */
    private static HashMap<String, Object> parseQueryParams(String urlParams, HashMap<String, Object> map) {

        String[] params = urlParams.split("&");

        for (int i = 0; i < params.length; i++) {

            String[] pm = params[i].split("=");
            String key = "";
            String val = "";

            if (pm.length >= 2) {
                key = pm[0];
                val = pm[1];
            } else if (pm.length > 0) {
                key = pm[0];
            }

            map.put(key, val);

        }

        // This logs whether or not network debug logging is on.
        Log.i(logTag, "splitUrl stringObjectHashMap: " + map);

        return map;
    }


    /**
     * Joins the entries in HashMap iteration order, so the parameter order can differ from the
     * input. Values are appended through string conversion without encoding. An empty map yields
     * the base followed by a bare '?'.
     */
    private void rebuildTagUrl(String adTypeUrl, HashMap<String, Object> map) {
        try {

            String spliceUrl = "";


            Iterator<HashMap.Entry<String, Object>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                HashMap.Entry<String, Object> next = iterator.next();
                String key = next.getKey();
                Object value = next.getValue();

                // An empty accumulator marks the first pair; every pair has at least "=", so only
                // the first pair skips the '&'.
                if (TextUtils.isEmpty(spliceUrl)) {
                    spliceUrl = key + "=" + value;
                } else {
                    spliceUrl += "&" + key + "=" + value;
                }
            }

            logDebug("SpliceUrl:" + spliceUrl);


            adTagUrl = adTypeUrl + "?" + spliceUrl;

            logDebug("final tag url:" + adTagUrl);
        } catch (Throwable e) {

            if (ATSDK.isNetworkLogDebug()) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Nulling both fields makes isAdReady false and turns a repeated call into a no-op for this
     * adapter.
     */
    @Override
    public void destory() {
        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
        }
    }


    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return GoogleATInitManager.getInstance().getNetworkVersion();
    }


    @Override
    public String getNetworkName() {
        return GoogleATInitManager.getInstance().getNetworkName();
    }

    @Override
    public boolean isAdReady() {
        // True from the manager load until destory or the start of the next request.
        return adsManager != null;
    }


    /**
     * Shared by both log helpers; output appears only when network debug logging is on.
     */
    private static void logDebug(String msg) {
        if (ATSDK.isNetworkLogDebug()) {
            Log.i(logTag, msg);
        }
    }
}

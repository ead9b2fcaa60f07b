/*
 * Wraps one loaded IMA AdsManager and its loader, render container and player adapter as the
 * framework's playable ad object. Starting playback attaches the container to the caller's view
 * group, then starts the manager. Pause, resume, start and destroy each post their work with
 * runOnMainThread. Destroy releases both IMA objects, and refreshing the player forwards the new
 * one to the adapter IMA plays through.
 */
package com.anythink.network.googleima;

import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.anythink.core.api.ATSDK;
import com.anythink.mediavideo.api.videoadplayer.ATVideoAdPlayer;
import com.anythink.mediavideo.unitgroup.api.CustomMediaVideoAd;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;

import java.util.Map;

public class GoogleATMediaVideoBaseAd extends CustomMediaVideoAd {

    private static final String logTag = "GoogleATMediaVideoBaseAd";
    private AdsManager adsManager;
    private AdsLoader adsLoader;
    private ViewGroup adContainer;
    private boolean vmapOffer;

    private Map<String, Object> networkInfoMap;

    private GoogleATAdPlayerAdapter playerAdapter;

    /**
     * Keeps the same references the adapter used, so the manager and loader are shared with the
     * adapter instance that created this object.
     */
    public GoogleATMediaVideoBaseAd(AdsManager adsManager, AdsLoader adsLoader, ViewGroup adContainer, boolean vmapOffer, GoogleATAdPlayerAdapter playerAdapter) {
        this.adsManager = adsManager;
        this.adsLoader = adsLoader;
        this.adContainer = adContainer;
        this.vmapOffer = vmapOffer;
        this.playerAdapter = playerAdapter;

    }

    @Override
    public boolean isVMAPOffer() {
        return vmapOffer;
    }

    @Override
    public void mediaVideoStart(final ViewGroup parentContainer) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {


                    // A view can have only one parent, so a container under a different parent is
                    // detached first. When it is already under parentContainer, nothing changes.
                    if (parentContainer != null && adContainer != null) {
                        ViewParent parent = adContainer.getParent();
                        if (parent == null) {
                            parentContainer.addView(adContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        } else {
                            if (parent != parentContainer) {
                                ViewGroup mAdGroup = (ViewGroup) parent;
                                mAdGroup.removeView(adContainer);
                                parentContainer.addView(adContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            }
                        }
                    }
                } catch (Throwable t) {
                    // A failed attach is only logged; the manager start below is still attempted.
                    log("AdsManager start with throwable:" + t.getMessage());
                }
                if (adsManager != null) {
                    log("AdsManager start");
                    adsManager.start();
                }
            }
        });
    }

    static void log(String msg) {
        logDebug(msg);
    }

    @Override
    public void mediaVideoPause() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (adsManager != null) {
                    log("AdsManager pause");
                    adsManager.pause();
                }
            }
        });
    }

    @Override
    public void mediaVideoResume() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (adsManager != null) {
                    log("AdsManager resume");
                    adsManager.resume();
                }
            }
        });
    }

    @Override
    public Object getNetworkObj() {
        // Returns null once destroy has run.
        return adsManager;
    }


    @Override
    public void destroy() {
        // The release runs later on the main thread, so the manager stays reachable until that
        // runnable executes.
        super.destroy();
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (adsManager != null) {
                    adsManager.destroy();
                    adsManager = null;
                }
                if (adsLoader != null) {
                    adsLoader.release();
                    adsLoader = null;
                }
            }
        });
    }


    @Override
    public Map<String, Object> getNetworkInfoMap() {
        return networkInfoMap;
    }

    @Override
    public void refreshATVideoAdPlayer(ATVideoAdPlayer mAtVideoAdPlayer) {
        // Updates the adapter too, so IMA's player calls go to the new framework player.
        super.refreshATVideoAdPlayer(mAtVideoAdPlayer);
        if (playerAdapter != null) {
            playerAdapter.refreshATVideoAdPlayer(mAtVideoAdPlayer);
        }
    }

    private static void logDebug(String msg) {
        if (ATSDK.isNetworkLogDebug()) {
            Log.i(logTag, msg);
        }
    }
}

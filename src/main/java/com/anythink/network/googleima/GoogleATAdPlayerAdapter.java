/*
 * Adapts the IMA player interface to an ATVideoAdPlayer. IMA calls such as loadAd, playAd, pauseAd
 * and stopAd arrive with IMA media objects, which are translated to AT media objects and forwarded
 * to the AT player. Events from the AT player arrive at the single atCallback, are translated
 * back, and are fanned out to every registered IMA callback. The two hash-keyed maps filled in
 * loadAd are the shared state for both directions, so a media object must pass through loadAd
 * before any other call or event about it has effect. The AT player can be swapped with
 * refreshATVideoAdPlayer, which also unlocks forwarding of content-complete events.
 */
package com.anythink.network.googleima;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import com.anythink.core.api.ATSDK;
import com.anythink.mediavideo.api.videoadplayer.ATAdMediaInfo;
import com.anythink.mediavideo.api.videoadplayer.ATAdPodInfo;
import com.anythink.mediavideo.api.videoadplayer.ATVideoAdPlayer;
import com.anythink.mediavideo.api.videoadplayer.ATVideoProgressUpdate;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 桥接VideoAdPlayer与ATVideoAdPlayer
 * VideoAdPlayer：IMA SDK的视频播放器接口
 * ATVideoAdPlayer: 自己定义（可与VideoAdPlayer进行桥接）
 */
public class GoogleATAdPlayerAdapter implements VideoAdPlayer {

    private Context context;

    private final String logTag = "GoogleATAdPlayerAdapter";

    /**
     * IMA listeners that receive translated AT events; a null listener is never added.
     */
    private final List<VideoAdPlayerCallback> callbacks = new ArrayList<>();

    /**
     * Both maps are only added to, in loadAd; nothing in this class removes entries.
     */
    private Map<String, AdMediaInfo> sdkMediaInfos = new HashMap<>();//key为ATAdMediaInfo.hashCode()
    private Map<String, ATAdMediaInfo> atMediaInfos = new HashMap<>();//key为AdMediaInfo.hashCode()

    private boolean refreshed;//调用refreshATVideoAdPlayer后为true，仅用于onContentComplete()

    /**
     * Swaps in a new AT player and moves the bridge listener onto it, so IMA keeps receiving
     * events without registering again.
     */
    public void refreshATVideoAdPlayer(ATVideoAdPlayer adPlayer) {
        refreshed = true;
        // Passing the current player again keeps it alive and only sets the flag; otherwise the
        // old player is released before it is replaced, even when the replacement is null.
        if(adPlayer == this.atVideoAdPlayer){
            return;
        }
        if(this.atVideoAdPlayer != null) this.atVideoAdPlayer.release();
        this.atVideoAdPlayer = adPlayer;
        if(adPlayer != null) {
            // The bridge listener goes onto the new player only when IMA listeners already exist;
            // if none exist yet, addCallback attaches it later.
            if (callbacks.size() > 0 && this.atCallback != null) {
                atVideoAdPlayer.addCallback(this.atCallback);
            }
        }
    }

    /**
     * Starts with refreshed false, so onContentComplete is not forwarded until
     * refreshATVideoAdPlayer has run once.
     */
    public GoogleATAdPlayerAdapter(Context context,ATVideoAdPlayer atVideoAdPlayer) {
        this.context = context;
        this.atVideoAdPlayer = atVideoAdPlayer;
        this.refreshed = false;
    }

    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        log("addCallback: ");
        if (videoAdPlayerCallback != null) {
            callbacks.add(videoAdPlayerCallback);
        }
        // Each call attaches the same atCallback to the AT player again, even when the IMA
        // callback passed in is null.
        if(atVideoAdPlayer != null && atCallback != null) atVideoAdPlayer.addCallback(atCallback);
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        log("getAdProgress: ");
        return null;
    }

    @Override
    public int getVolume() {
        log("getVolume: ");
        if(context == null) return 0;
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if(audioManager != null) {
                // Volume is a percentage of the music stream's maximum; for example, 7 of 15 gives
                // 7/15*100 = 46.67, which the int cast truncates to 46.
                double currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                double maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // A zero maximum would otherwise divide by zero; this case, a missing context or
                // AudioManager, and any thrown error all yield 0.
                if(maxVolume <= 0)  return 0;
                return (int)(currentVolume/maxVolume * 100);
            }
        }catch (Throwable e){

        }
        return 0;
    }

    private ATAdMediaInfo getAtMediaInfo(AdMediaInfo adMediaInfo) {
        if(adMediaInfo == null) return null;
        // The key is the decimal string of the IMA object's hash code, matching what loadAd stored
        // in atMediaInfos.
        String  key = adMediaInfo.hashCode()+"";
        if(TextUtils.isEmpty(key)) return null;
        return atMediaInfos.get(key);
    }

    @Override
    public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
        log("loadAd: "+adMediaInfo);
        if(adMediaInfo != null) {
            String videoUrl = adMediaInfo.getUrl();
            // Media with no URL is neither mapped nor loaded, so later play, pause or stop calls
            // for it are ignored.
            if (!TextUtils.isEmpty(videoUrl)) {
                ATAdMediaInfo atAdMediaInfo = new ATAdMediaInfo(videoUrl);
                // Each map is keyed by the other side's hash string, so IMA calls resolve through
                // atMediaInfos and AT events resolve through sdkMediaInfos.
                sdkMediaInfos.put(atAdMediaInfo.hashCode() + "", adMediaInfo);
                atMediaInfos.put(adMediaInfo.hashCode() + "", atAdMediaInfo);
                log("ATAdMediaInfo.hashCode() = " + atAdMediaInfo.hashCode());
                log("adMediaInfo = " + adMediaInfo.hashCode());
                ATAdPodInfo atAdPodInfo = new ATAdPodInfo();
                // The IMA pod info travels unchanged as the extra object of the AT pod info.
                atAdPodInfo.setExtraObj(adPodInfo);
                // Without an AT player the mapping is still recorded, but nothing is loaded.
                if (atVideoAdPlayer != null) atVideoAdPlayer.loadAd(atAdMediaInfo, atAdPodInfo);
            }
        }
    }

    @Override
    public void pauseAd(AdMediaInfo adMediaInfo) {
        log("pauseAd: "+adMediaInfo);
        // Only media that loadAd mapped is forwarded; unknown or URL-less media is dropped
        // silently.
        if(adMediaInfo == null || TextUtils.isEmpty(adMediaInfo.getUrl())) return;
        ATAdMediaInfo atAdMediaInfo = getAtMediaInfo(adMediaInfo);
        if(atVideoAdPlayer != null && atAdMediaInfo != null)
            atVideoAdPlayer.pauseAd(atAdMediaInfo);
    }

    @Override
    public void playAd(AdMediaInfo adMediaInfo) {
        log("playAd: "+adMediaInfo);
        // Same lookup as pauseAd: media that loadAd did not map is not played.
        if(adMediaInfo == null || TextUtils.isEmpty(adMediaInfo.getUrl())) return;
        ATAdMediaInfo atAdMediaInfo = getAtMediaInfo(adMediaInfo);
        if(atVideoAdPlayer != null && atAdMediaInfo != null)
            atVideoAdPlayer.playAd(atAdMediaInfo);
    }

    @Override
    public void release() {
        log("release");
        // Releases only the AT player; the listener list and media maps are left as they are.
        if(atVideoAdPlayer != null) atVideoAdPlayer.release();
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        log("removeCallback");
        if (videoAdPlayerCallback != null) {
            callbacks.remove(videoAdPlayerCallback);
        }
        // The single bridge listener is detached from the AT player on every removal, whatever IMA
        // listeners remain in the list.
        if(atVideoAdPlayer != null && atCallback != null) atVideoAdPlayer.removeCallback(atCallback);
    }

    @Override
    public void stopAd(AdMediaInfo adMediaInfo) {
        log("stopAd");
        if(adMediaInfo == null || TextUtils.isEmpty(adMediaInfo.getUrl())) return;
        // Same lookup as pauseAd: media that loadAd did not map is not stopped.
        ATAdMediaInfo atAdMediaInfo = getAtMediaInfo(adMediaInfo);
        if(atVideoAdPlayer != null && atAdMediaInfo != null)
            atVideoAdPlayer.stopAd(atAdMediaInfo);
    }

    /**
     * Current AT player; null is allowed and turns every forwarding call into a no-op.
     */
    private ATVideoAdPlayer atVideoAdPlayer;

    /**
     * One bridge listener shared by every AT player this adapter holds. Each event maps the AT
     * media back through sdkMediaInfos and delivers it to each IMA callback in registration order.
     * Events for media not loaded through loadAd are dropped.
     */
    private ATVideoAdPlayer.VideoAdPlayerCallback atCallback = new ATVideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onAdProgress(ATAdMediaInfo adMediaInfo, ATVideoProgressUpdate atVideoProgressUpdate) {
            // Unlike the other events, this one skips the URL check and builds a fresh
            // VideoProgressUpdate for each callback from the AT current time and duration in
            // milliseconds.
            for (VideoAdPlayerCallback sCallback : callbacks) {
                if (adMediaInfo != null) {
                    AdMediaInfo sdkMediaInfo = sdkMediaInfos.get(adMediaInfo.hashCode()+"");
                    if(sdkMediaInfo != null &&  sdkMediaInfo instanceof AdMediaInfo && sCallback != null) {
                        sCallback.onAdProgress((AdMediaInfo) sdkMediaInfo, new VideoProgressUpdate(atVideoProgressUpdate.getCurrentTimeMs(), atVideoProgressUpdate.getDurationMs()));
                    }
                }
            }
        }

        @Override
        public void onBuffering(ATAdMediaInfo adMediaInfo) {
            for (VideoAdPlayerCallback sCallback : callbacks) {
                if (adMediaInfo != null && !TextUtils.isEmpty(adMediaInfo.getUrl())) {
                    AdMediaInfo sdkMediaInfo = sdkMediaInfos.get(adMediaInfo.hashCode()+"");
                    if(sdkMediaInfo != null && sdkMediaInfo instanceof AdMediaInfo) {
                        sCallback.onBuffering((AdMediaInfo) sdkMediaInfo);
                    }
                }
            }
        }

        @Override
        public void onContentComplete() {
            log("onContentComplete: "+refreshed);
            // Before the first refreshATVideoAdPlayer call, this event is swallowed.
            if(refreshed) {
                for (VideoAdPlayerCallback sCallback : callbacks) {
                    sCallback.onContentComplete();
                }
            }
        }

        @Override
        public void onEnded(ATAdMediaInfo adMediaInfo) {
            for (VideoAdPlayerCallback sCallback : callbacks) {
                if (adMediaInfo != null && !TextUtils.isEmpty(adMediaInfo.getUrl())) {
                    AdMediaInfo sdkMediaInfo = sdkMediaInfos.get(adMediaInfo.hashCode()+"");
                    if(sdkMediaInfo != null && sdkMediaInfo instanceof AdMediaInfo)
                        sCallback.onEnded((AdMediaInfo) sdkMediaInfo);
                }
            }
        }

        @Override
        public void onError(ATAdMediaInfo adMediaInfo) {
            for (VideoAdPlayerCallback sCallback : callbacks) {
                if (adMediaInfo != null && !TextUtils.isEmpty(adMediaInfo.getUrl())) {
                    AdMediaInfo sdkMediaInfo = sdkMediaInfos.get(adMediaInfo.hashCode()+"");
                    if(sdkMediaInfo != null && sdkMediaInfo instanceof AdMediaInfo)
                        sCallback.onError((AdMediaInfo) sdkMediaInfo);
                }
            }
        }

        @Override
        public void onLoaded(ATAdMediaInfo adMediaInfo) {
            for (VideoAdPlayerCallback sCallback : callbacks) {
                if (adMediaInfo != null && !TextUtils.isEmpty(adMediaInfo.getUrl())) {
                    AdMediaInfo sdkMediaInfo = sdkMediaInfos.get(adMediaInfo.hashCode()+"");
                    if(sdkMediaInfo != null && sdkMediaInfo instanceof AdMediaInfo)
                        sCallback.onLoaded((AdMediaInfo) sdkMediaInfo);
                }
            }
        }

        @Override
        public void onPause(ATAdMediaInfo adMediaInfo) {
            for (VideoAdPlayerCallback sCallback : callbacks) {
                if (adMediaInfo != null && !TextUtils.isEmpty(adMediaInfo.getUrl())) {
                    AdMediaInfo sdkMediaInfo = sdkMediaInfos.get(adMediaInfo.hashCode()+"");
                    if(sdkMediaInfo != null && sdkMediaInfo instanceof AdMediaInfo)
                        sCallback.onPause((AdMediaInfo) sdkMediaInfo);
                }
            }
        }

        @Override
        public void onPlay(ATAdMediaInfo adMediaInfo) {
            for (VideoAdPlayerCallback sCallback : callbacks) {
                if (adMediaInfo != null && !TextUtils.isEmpty(adMediaInfo.getUrl())) {
                    AdMediaInfo sdkMediaInfo = sdkMediaInfos.get(adMediaInfo.hashCode()+"");
                    if(sdkMediaInfo != null && sdkMediaInfo instanceof AdMediaInfo)
                        sCallback.onPlay((AdMediaInfo) sdkMediaInfo);
                }
            }
        }

        @Override
        public void onResume(ATAdMediaInfo adMediaInfo) {
            for (VideoAdPlayerCallback sCallback : callbacks) {
                if (adMediaInfo != null && !TextUtils.isEmpty(adMediaInfo.getUrl())) {
                    AdMediaInfo sdkMediaInfo = sdkMediaInfos.get(adMediaInfo.hashCode()+"");
                    if(sdkMediaInfo != null && sdkMediaInfo instanceof AdMediaInfo)
                        sCallback.onResume((AdMediaInfo) sdkMediaInfo);
                }
            }
        }

        @Override
        public void onVolumeChanged(ATAdMediaInfo adMediaInfo, int i) {
            for (VideoAdPlayerCallback sCallback : callbacks) {
                if (adMediaInfo != null && !TextUtils.isEmpty(adMediaInfo.getUrl())) {
                    AdMediaInfo sdkMediaInfo = sdkMediaInfos.get(adMediaInfo.hashCode()+"");
                    if(sdkMediaInfo != null && sdkMediaInfo instanceof AdMediaInfo)
                        sCallback.onVolumeChanged((AdMediaInfo) sdkMediaInfo, i);
                }
            }
        }
    };

    private void log(String msg) {
        // Messages go to logcat at info level only when network debug logging is on.
        if (ATSDK.isNetworkLogDebug()) {
            Log.i(logTag, msg);
        }
    }

}

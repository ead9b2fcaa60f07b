// Stand-in for the Google Mobile Ads SDK (ad service): a native ad with the assets its unit serves.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInAdService;

public class NativeAd {
    private final StandInAdService.Unit unit;
    final AdListener adListener;
    OnPaidEventListener paidListener;
    boolean impressionRecorded;
    private boolean destroyed;

    /**
     * The SDK's NativeAd is abstract and never built by app code; this stub is concrete, with a
     * public constructor.
     */
    public NativeAd(StandInAdService.Unit unit, AdListener adListener) {
        this.unit = unit;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return unit.headline;
    }

    public String getBody() {
        return unit.body;
    }

    public String getCallToAction() {
        return unit.callToAction;
    }

    public String getAdvertiser() {
        return unit.advertiser;
    }

    public String getStore() {
        return unit.store;
    }

    public Double getStarRating() {
        return unit.starRating;
    }

    public Image getIcon() {
        return unit.icon == null ? null : new Image(unit.icon);
    }

    public MediaContent getMediaContent() {
        return unit.mediaContent;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(unit.sourceName);
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    /** Reports the unit's paid value, once: what the service does on the ad's impression. */
    void recordImpression() {
        if (!impressionRecorded && paidListener != null) {
            impressionRecorded = true;
            paidListener.onPaidEvent(unit.paidValue);
        }
    }

    /**
     * Only sets a flag: nothing is released, and the getters still answer after it.
     */
    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}

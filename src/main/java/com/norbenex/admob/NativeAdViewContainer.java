/*
 * A FrameLayout that queues loaded Google native ads, binds one at a time into a template
 * NativeAdView, and decides on hide whether the shown ad is requeued or destroyed. Ads enter
 * through AddAd, which also removes their unit from the list of units awaiting a load. ShowAd
 * takes an ad out of loadedAds, records its unit as needing a reload, binds it through SetAd and
 * makes this view visible. RefreshAds, called after hiding, either requeues the showing ad while
 * its delay window is open and it was not clicked, or schedules its destruction and hands back the
 * next unit to load. The child views must be found, by onFinishInflate or LazyInit, before SetAd
 * or SetDisplay use them.
 */
package com.norbenex.admob;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.norbenex.R;
import com.norbenex.helper.StringHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class NativeAdViewContainer extends FrameLayout {

    /**
     * Set from outside when the showing ad is clicked; RefreshAds reads it to skip requeueing and
     * then resets it to false.
     */
    public boolean clicked;
    /**
     * Pairs a native ad with the unit id it was loaded for and the wall-clock millisecond time it
     * was first shown, which is -1 until then.
     */
    static class WrappedNativeAd {

        NativeAd na;
        String adId;
        long firstShowTime;
        public WrappedNativeAd(NativeAd na, String adId) {
            this.na = na;
            this.adId = adId;
            firstShowTime = -1;
        }

        /**
         * Adds delaySeconds, converted to milliseconds, to firstShowTime and compares the sum with
         * now. Example: first shown at 10,000 ms with delaySeconds 30 gives 40,000, so the ad
         * counts as expired once the clock passes 40,000. While firstShowTime is still -1 the sum
         * is tiny, so an ad that was never shown counts as expired.
         */
        public boolean Expired(long delaySeconds) {
            return (firstShowTime + delaySeconds * 1000) < new Date().getTime();
        }

        public long GetFirstShowTime() {
            return firstShowTime;
        }

        /**
         * Only the first call records a time, so repeated shows of a requeued ad keep measuring
         * from its first display.
         */
        public void UpdateFirstShowTime() {
            if(firstShowTime == -1)
            {
                firstShowTime = new Date().getTime();
            }
        }

        public void Destroy() {
            na.destroy();
        }
    }

    private final static String TAG = "NativeAdViewContainer";
    private NativeAdView nativeAdView;
    private TextView primaryView;
    private TextView tertiaryView;
    private TextView secondaryView;
    private Button callToActionView;
    private ImageView iconView;
    private RatingBar ratingBar;

    private MediaView mediaView;

    /**
     * Unit ids whose ad has been taken out for display and so need a fresh load; RefreshAds pops
     * the oldest.
     */
    private final ArrayList<String> unloadedAdUnits = new ArrayList<>();
    /**
     * Ads ready to show, oldest first; an empty id passed to ShowAd takes index 0.
     */
    private final ArrayList<WrappedNativeAd> loadedAds = new ArrayList<>();

    /**
     * Ad currently bound to nativeAdView, or null after RefreshAds releases it.
     */
    private WrappedNativeAd showingAd;

    /**
     * Number reported in logs and Unity callbacks; set by Init.
     */
    private int containerId;
    private int buttonResId;
    /**
     * Layout resource that LazyInit inflates, read from the TemplateView attribute, with the
     * medium template as the default.
     */
    private int templateType;

    /**
     * When true, RefreshAds may put an unclicked ad back into loadedAds until delaySeconds have
     * passed since its first show.
     */
    private boolean delayRefresh;
    private int delaySeconds;

    public NativeAdViewContainer(Context context) {
        super(context);
    }

    public NativeAdViewContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context, attributeSet);
    }

    public NativeAdViewContainer(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context, attributeSet);
    }

    /**
     * PopulateChildren applies buttonResId as the call-to-action background, so this should run
     * before LazyInit inflates the template.
     */
    public void Init(int id,int buttonResId) {
        containerId = id;
        this.buttonResId = buttonResId;
    }

    private void initView(Context context, AttributeSet attrs){
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TemplateView,
                0, 0
        );
        try {
            templateType = attributes.getResourceId(R.styleable.TemplateView_gnt_template_type, R.layout.gnt_medium_template_view);
        } finally {
            attributes.recycle();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        nativeAdView =  this.findViewById(R.id.native_ad_view);
        if(nativeAdView == null)
            return;
        PopulateChildren(nativeAdView);
    }
    private boolean viewInitialized = false;
    /**
     * Inflates templateType into this container at most once. The flag is set before inflating, so
     * a missing native_ad_view leaves the children unbound and a later call does not retry.
     */
    public void LazyInit()
    {
        if(!viewInitialized) {
            viewInitialized = true;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(templateType, this);
            nativeAdView = findViewById(R.id.native_ad_view);
            if(nativeAdView == null)
                return;
            PopulateChildren(nativeAdView);
        }
    }

    /**
     * Looks up each template child by id; the rating bar is disabled so it only displays, and the
     * call-to-action gets the drawable passed to Init. The rating bar and button are dereferenced
     * directly, so the template must contain them, while the body and media views may be absent.
     */
    private void PopulateChildren(NativeAdView adView) {
        primaryView = adView.findViewById(R.id.primary);
        secondaryView = adView.findViewById(R.id.secondary);
        tertiaryView = adView.findViewById(R.id.body);
        ratingBar = adView.findViewById(R.id.rating_bar);
        ratingBar.setEnabled(false);
        callToActionView = adView.findViewById(R.id.cta);
        callToActionView.setBackgroundResource(buttonResId);
        iconView = adView.findViewById(R.id.icon);
        mediaView = adView.findViewById(R.id.media_view);
    }

    public int GetId()
    {
        return containerId;
    }

    /**
     * Also drops one occurrence of the unit from unloadedAdUnits, since that unit now has a loaded
     * ad.
     */
    public void AddAd(NativeAd nativeAd, String adId) {
        loadedAds.add(new WrappedNativeAd(nativeAd, adId));
        unloadedAdUnits.remove(adId);
    }
    /**
     * Binds the ad's assets into the template and finishes with setNativeAd, which registers the
     * views with the SDK. Any exception during binding is printed, and the remaining steps are
     * skipped.
     */
    public void SetAd(NativeAd na) {
        String store = na.getStore();
        String advertiser = na.getAdvertiser();
        String headline = na.getHeadline();
        String body = na.getBody();
        String cta = na.getCallToAction();
        Double starRating =  na.getStarRating();
        NativeAd.Image icon = na.getIcon();

        MediaContent mediaContent = na.getMediaContent();

        try {
            nativeAdView.setCallToActionView(callToActionView);
            nativeAdView.setHeadlineView(primaryView);
            nativeAdView.setMediaView(mediaView);
            secondaryView.setVisibility(View.VISIBLE);
            // The secondary line uses the store text when only a store is given, the advertiser
            // text when an advertiser exists, and an empty string otherwise; that text appears
            // only when there is no star rating.
            if (adHasOnlyStore(na)) {
                nativeAdView.setStoreView(secondaryView);
            } else if (!TextUtils.isEmpty(advertiser)) {
                nativeAdView.setAdvertiserView(secondaryView);
                store = advertiser;
            } else {
                store = "";
            }

            // Headline and button text pass through StringHelper.truncateText with limits 25 and
            // 15; a null headline makes requireNonNull throw, which the catch below reports.
            primaryView.setText(StringHelper.truncateText(Objects.requireNonNull(na.getHeadline()),25));
            callToActionView.setText(StringHelper.truncateText(cta,15));


            // Set the secondary view to be the star rating if available.
            if (starRating != null && starRating > 0) {
                // A positive rating replaces the secondary text with the rating bar; a null or
                // zero rating shows the text instead.
                secondaryView.setVisibility(GONE);
                ratingBar.setVisibility(VISIBLE);
                ratingBar.setRating(starRating.floatValue());
                nativeAdView.setStarRatingView(ratingBar);
            } else {
                secondaryView.setText(store);
                secondaryView.setVisibility(VISIBLE);
                ratingBar.setVisibility(GONE);
            }

            if (icon != null) {
                iconView.setVisibility(VISIBLE);
                iconView.setImageDrawable(icon.getDrawable());
                nativeAdView.setIconView(iconView);
            } else {
                iconView.setVisibility(GONE);
            }
            if (tertiaryView != null) {
                tertiaryView.setText(body);
                nativeAdView.setBodyView(tertiaryView);
            }

            if (mediaView != null) {
                mediaView.setMediaContent(mediaContent);
            }

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            nativeAdView.setNativeAd(na);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * True only when a store is present and the advertiser is null or empty.
     */
    private boolean adHasOnlyStore(NativeAd ad) {
        String store = ad.getStore();
        String advertiser = ad.getAdvertiser();
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }

    public void SetDelayConfig(boolean delayRefresh, int delaySeconds) {
        this.delayRefresh = delayRefresh;
        this.delaySeconds = delaySeconds;
    }
    /**
     * Changes only the interval; delayRefresh keeps its current value.
     */
    public void SetDelayRefresh(int delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    /**
     * Requires this view's layout params to be FrameLayout.LayoutParams. Color.parseColor throws
     * IllegalArgumentException on an unrecognised string, and text colors reach only the children
     * already found.
     */
    public void SetDisplay(int topMargin, int leftMargin,int width, int height, String color, String colorButton) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        layoutParams.topMargin = topMargin;
        layoutParams.leftMargin = leftMargin;
        this.setLayoutParams(layoutParams);

        int colorInt = Color.parseColor(color);
        if(primaryView != null) {
            primaryView.setTextColor(colorInt);
        }
        if(tertiaryView != null) {
            tertiaryView.setTextColor(colorInt);
        }
        if(secondaryView != null) {
            secondaryView.setTextColor(colorInt);
        }
        if(callToActionView != null) {
            callToActionView.setTextColor(Color.parseColor(colorButton));
        }
    }

    /**
     * Reports this container's own visibility, which ShowAd and HideAd switch.
     */
    public boolean IsShowing()
    {
        return this.getVisibility() == VISIBLE;
    }
    /**
     * An empty id asks whether any ad is queued; otherwise it asks whether a queued ad was loaded
     * for that exact unit. The showing ad is not in loadedAds, so it does not count.
     */
    public boolean HaveAd(String adId) {
        if(adId.isEmpty())
        {
            return !loadedAds.isEmpty();
        }else
        {
            if(!loadedAds.isEmpty())
            {
                for(WrappedNativeAd na : loadedAds)
                {
                    if(na.adId.equals(adId))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * An empty id takes the oldest queued ad. Its unit is returned to unloadedAdUnits so
     * RefreshAds can hand it back for reloading. If nothing matches, whatever showingAd already
     * holds is shown again. A showing ad that a new one replaces is destroyed.
     */
    public void ShowAd(String adId) {
        // Kept so the replaced ad is destroyed only after the new one is bound.
        WrappedNativeAd previousAd = showingAd;
        if(!loadedAds.isEmpty())
        {
            if(adId.isEmpty())
            {
                WrappedNativeAd na = loadedAds.remove(0);
                unloadedAdUnits.add(na.adId);
                showingAd = na;
            }else {
                WrappedNativeAd na = null;
                for(WrappedNativeAd na1 : loadedAds)
                {
                    if(na1.adId.equals(adId))
                    {
                        na = na1;
                        break;
                    }
                }
                if(na != null)
                {
                    loadedAds.remove(na);
                    unloadedAdUnits.add(na.adId);
                    showingAd = na;
                }
            }
        }
        if(showingAd != null) {
            // Starts the delay window at the first display only.
            showingAd.UpdateFirstShowTime();
            SetAd(showingAd.na);
            this.setVisibility(View.VISIBLE);
        }
        if(previousAd != null && previousAd != showingAd) {
            previousAd.Destroy();
        }
    }

    public void HideAd()
    {
        this.setVisibility(View.GONE);
    }

    /**
     * Called after HideAd. Returns an empty string when nothing is showing or the ad is requeued;
     * otherwise it returns the oldest unit in unloadedAdUnits, or an empty string when that list
     * is empty.
     */
    public String RefreshAds()
    {
        if(showingAd == null)
        {
            return "";
        }
        // Inside the window and unclicked, the ad goes to the end of loadedAds and its unit leaves
        // unloadedAdUnits, so it can be shown again without a new load. Example: with a 30 s
        // delay, hiding 10 s after the first show requeues the ad, while hiding at 40 s destroys
        // it.
        if(delayRefresh && !clicked && !showingAd.Expired(delaySeconds))
        {
            unloadedAdUnits.remove(showingAd.adId);
            loadedAds.add(showingAd);
            showingAd = null;
            clicked = false;
            return "";
        }

        // The reference is copied because showingAd is cleared just below, before the posted
        // Destroy runs on the main thread.
        WrappedNativeAd showingAddReRef = this.showingAd;
        //destroy after a 500ms delay
        new Handler(Looper.getMainLooper()).postDelayed(showingAddReRef::Destroy, 500);
        showingAd = null;
        clicked = false;
        String newAdUnit = "";
        if(!unloadedAdUnits.isEmpty()) {
            //still have units
            newAdUnit = unloadedAdUnits.remove(0);
        }
        return newAdUnit;
    }

}

/*
 * Checks NativeAdsController through AdmobAdsHelper's native ad calls. Loads run through a queue
 * that fetches one unit at a time, and ready ads are kept per size, 0 for small and 1 for medium.
 * Showing places and binds a template in the activity, and hiding either requeues the shown ad or
 * refreshes it. start resets the controller's static queue and flags before each fresh activity.
 * Timed behaviour is driven with the main looper's idleFor.
 */
package com.norbenex.admob;

import static com.norbenex.admob.AdmobAdsHelperTest.idle;
import static com.norbenex.admob.AdmobAdsHelperTest.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.StandInAdService;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.norbenex.R;
import com.norbenex.UnityWithAdsActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {
    private ActivityController<UnityWithAdsActivity> controller;
    private UnityWithAdsActivity activity;

    @Before
    public void start() throws ReflectiveOperationException {
        // The loading flag is private and static, so reflection clears it; together with the
        // cleared pending list, each test starts with no load in progress and an empty queue.
        AdmobAdsHelper.initialized = false;
        java.lang.reflect.Field loading = NativeAdsController.class.getDeclaredField("s_isLoadingAd");
        loading.setAccessible(true);
        loading.set(null, false);
        NativeAdsController.s_pendingNativeAdLoadRequests.clear();
        // Manual load is switched off here because manualLoadReloadsOnlyOnRequestBySize switches
        // it on.
        NativeAdsController.SetManualLoad(false);
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(UnityWithAdsActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Every unit gets the same paid values, so a show reports payloads such as show-s_AdMob
     * Network_900_USD_1.
     */
    static StandInAdService.Unit nativeUnit(String adUnitId, String headline, String callToAction) {
        StandInAdService.Unit unit = StandInAdService.fill(adUnitId, "AdMob Network", 900, "USD", 1);
        unit.headline = headline;
        unit.callToAction = callToAction;
        return unit;
    }

    /** Init as the game calls it, then InitNativeAds with the given units, all loaded. */
    private void initNativeAds(boolean delay, int seconds, String[] smalls, String[] mediums) {
        AdmobAdsHelper.Init(delay, seconds);
        AdmobAdsHelper.InitNativeAds(smalls, mediums);
        idle();
        received();
    }

    private NativeAdViewContainer small() {
        return activity.findViewById(R.id.gnt_small_native_ad);
    }

    private NativeAdViewContainer medium() {
        return activity.findViewById(R.id.gnt_medium_native_ad);
    }

    private void showSmall(String adUnitId) {
        // After the unit id come left 10, top 20, width 300 and height 120, as the layout
        // assertions confirm, then size 0, the text colour and the button text colour.
        AdmobAdsHelper.ShowNativeAds(adUnitId, 10, 20, 300, 120, 0, "#112233", "#FFFFFF");
    }

    @Test
    public void initNativeAdsLoadsOneUnitAtATimeEvenBeforeOnInit() {
        nativeUnit("ns-1", "Small one", "Play");
        nativeUnit("ns-2", "Small two", "Play");
        nativeUnit("nm-1", "Medium one", "Play");
        AdmobAdsHelper.Init(true, 30);
        // Only the first unit, ns-1, starts loading at once. The other two wait in the pending
        // list in order, even though OnInit has not arrived yet.
        AdmobAdsHelper.InitNativeAds(new String[] {"ns-1", "ns-2"}, new String[] {"nm-1"});
        assertEquals(2, NativeAdsController.s_pendingNativeAdLoadRequests.size());
        assertEquals("ns-2", NativeAdsController.s_pendingNativeAdLoadRequests.get(0).adUnit);
        assertEquals("nm-1", NativeAdsController.s_pendingNativeAdLoadRequests.get(1).adUnit);
        idle();
        // Each unit loads only after the previous one finishes; the number is the size, 0 for both
        // smalls and 1 for the medium.
        assertEquals(List.of("OnInit()", "OnNativeAdLoaded(0)", "OnNativeAdLoaded(0)", "OnNativeAdLoaded(1)"), received());
        assertTrue(AdmobAdsHelper.IsNativeAdsReady("ns-2", 0));
        // An empty id asks whether any ad of that size is ready; a unit id asked under the other
        // size reports not ready.
        assertTrue(AdmobAdsHelper.IsNativeAdsReady("", 1));
        assertFalse(AdmobAdsHelper.IsNativeAdsReady("nm-1", 0));
    }

    @Test
    public void showPlacesTheSmallTemplateAndBindsTheAd() {
        StandInAdService.Unit unit = nativeUnit("show-s", "A headline well over 25 characters", "Install it right now");
        unit.store = "Google Play";
        unit.icon = new ColorDrawable(Color.RED);
        initNativeAds(true, 30, new String[] {"show-s"}, new String[0]);

        showSmall("show-s");
        // Both the small template and native_ad_container become visible, and the small template
        // has no media_view.
        NativeAdViewContainer small = small();
        assertEquals(View.VISIBLE, small.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.native_ad_container).getVisibility());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) small.getLayoutParams();
        assertEquals(List.of(300, 120, 10, 20), List.of(params.width, params.height, params.leftMargin, params.topMargin));
        NativeAdView adView = small.findViewById(R.id.native_ad_view);
        assertSame(StandInAdService.lastNativeAd, adView.getNativeAd());
        assertNull(small.findViewById(R.id.media_view));

        TextView primary = small.findViewById(R.id.primary);
        TextView secondary = small.findViewById(R.id.secondary);
        Button cta = small.findViewById(R.id.cta);
        // Headlines keep 25 characters and the button keeps 15, with "..." added when longer: "A
        // headline well over 25 characters" becomes "A headline well over 25 c...", and "Install
        // it right now" becomes "Install it righ...".
        assertEquals("A headline well over 25 c...", primary.getText().toString());
        assertEquals("Install it righ...", cta.getText().toString());
        // With a store but no rating or advertiser, the secondary line shows the store and the
        // rating bar is gone. An icon makes the icon view visible with that exact drawable.
        assertEquals("Google Play", secondary.getText().toString());
        assertEquals(View.VISIBLE, secondary.getVisibility());
        assertEquals(View.GONE, small.findViewById(R.id.rating_bar).getVisibility());
        ImageView icon = small.findViewById(R.id.icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertSame(unit.icon, icon.getDrawable());
        assertEquals(Color.parseColor("#112233"), primary.getCurrentTextColor());
        assertEquals(Color.parseColor("#112233"), secondary.getCurrentTextColor());
        assertEquals(Color.WHITE, cta.getCurrentTextColor());

        // The paid event goes through the looper, so it appears only after idle.
        idle();
        assertEquals(List.of("OnNativeAdPaid(show-s_AdMob Network_900_USD_1)"), received());
        // An unknown unit leaves the small view placed as before, still 300 wide.
        AdmobAdsHelper.ShowNativeAds("show-none", 0, 0, 10, 10, 0, "#000000", "#000000");
        assertEquals(300, small.getLayoutParams().width);
    }

    @Test
    public void bindingPrefersRatingThenStoreThenAdvertiser() {
        StandInAdService.Unit rated = nativeUnit("bind-rated", "Short", "Get");
        // This unit has both a rating and a store.
        rated.starRating = 4.5;
        rated.store = "Google Play";
        StandInAdService.Unit both = nativeUnit("bind-both", "Exactly twenty-five chars", "Exactly fifteen!");
        both.store = "Google Play";
        both.advertiser = "Dragon Studio";
        nativeUnit("bind-none", "Plain", "Go");
        initNativeAds(true, 30, new String[] {"bind-rated", "bind-both", "bind-none"}, new String[0]);
        showSmall("bind-rated");
        NativeAdViewContainer small = small();
        TextView primary = small.findViewById(R.id.primary);
        TextView secondary = small.findViewById(R.id.secondary);
        RatingBar ratingBar = small.findViewById(R.id.rating_bar);
        Button cta = small.findViewById(R.id.cta);
        assertEquals("Short", primary.getText().toString());
        assertEquals("Get", cta.getText().toString());
        // A rating shows the rating bar and hides the secondary line; with no icon, the icon view
        // is gone.
        assertEquals(View.VISIBLE, ratingBar.getVisibility());
        assertEquals(4.5f, ratingBar.getRating(), 0f);
        assertEquals(View.GONE, secondary.getVisibility());
        assertEquals(View.GONE, small.findViewById(R.id.icon).getVisibility());

        showSmall("bind-both");
        // A headline of exactly 25 characters is kept whole, while the 16-character "Exactly
        // fifteen!" loses its last character. With both a store and an advertiser set, the
        // secondary line shows the advertiser.
        assertEquals("Exactly twenty-five chars", primary.getText().toString());
        assertEquals("Exactly fifteen...", cta.getText().toString());
        assertEquals("Dragon Studio", secondary.getText().toString());
        assertEquals(View.GONE, ratingBar.getVisibility());

        showSmall("bind-none");
        // With neither a store nor an advertiser, the secondary line stays visible but empty.
        assertEquals("", secondary.getText().toString());
        assertEquals(View.VISIBLE, secondary.getVisibility());
    }

    @Test
    public void showWithoutAUnitTakesTheOldestMediumAdWithBodyAndMedia() {
        StandInAdService.Unit first = nativeUnit("show-m1", "First medium", "Open");
        first.body = "The first body";
        first.mediaContent = new MediaContent(new ColorDrawable(Color.BLUE));
        nativeUnit("show-m2", "Second medium", "Open");
        initNativeAds(true, 30, new String[0], new String[] {"show-m1", "show-m2"});

        // An empty id with size 1 takes the medium ad loaded first, show-m1, and the small view
        // stays hidden. Body and media content are bound only in the medium template.
        AdmobAdsHelper.ShowNativeAds("", 0, 0, 320, 250, 1, "#000000", "#FFFFFF");
        NativeAdViewContainer medium = medium();
        assertEquals(View.VISIBLE, medium.getVisibility());
        assertEquals(View.GONE, small().getVisibility());
        assertEquals("First medium", ((TextView) medium.findViewById(R.id.primary)).getText().toString());
        assertEquals("The first body", ((TextView) medium.findViewById(R.id.body)).getText().toString());
        assertSame(first.mediaContent, ((MediaView) medium.findViewById(R.id.media_view)).getMediaContent());
        // The shown ad leaves the ready set, while show-m2 stays ready.
        assertFalse(AdmobAdsHelper.IsNativeAdsReady("show-m1", 1));
        assertTrue(AdmobAdsHelper.IsNativeAdsReady("show-m2", 1));
    }

    @Test
    public void hideWithinTheDelayRequeuesTheAdAndLoadsNothing() {
        nativeUnit("hide-s", "Kept", "Play");
        initNativeAds(true, 30, new String[] {"hide-s"}, new String[0]);
        showSmall("hide-s");
        idle();
        received();
        NativeAd shown = StandInAdService.lastNativeAd;

        // With the 30-second delay on, hiding right after showing hides the template and its
        // container and puts the shown ad back as ready. It starts no load and does not destroy
        // the ad.
        AdmobAdsHelper.HideNativeAds(0);
        assertEquals(View.GONE, small().getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.native_ad_container).getVisibility());
        assertTrue(AdmobAdsHelper.IsNativeAdsReady("hide-s", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(), received());
        assertFalse(shown.isDestroyed());
    }

    @Test
    public void hideRefreshesWithoutDelayOrAfterAClick() {
        nativeUnit("refresh-s", "Refreshed", "Play");
        nativeUnit("click-m", "Clicked", "Play");
        // Init(false, 0) turns the delay off, so a hide at once loads a new small ad; the old ad
        // is destroyed only after a further 500 ms.
        initNativeAds(false, 0, new String[] {"refresh-s"}, new String[0]);
        showSmall("refresh-s");
        idle();
        received();
        NativeAd shown = StandInAdService.lastNativeAd;
        AdmobAdsHelper.HideNativeAds(0);
        idle();
        assertEquals(List.of("OnNativeAdLoaded(0)"), received());
        assertFalse(shown.isDestroyed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shown.isDestroyed());

        // The delay is back on here, yet a click on the shown medium ad makes the hide refresh
        // anyway: the next ad loads and the clicked ad is destroyed.
        NativeAdsController.SetDelayConfig(true, 30);
        NativeAdsController.SetNativeAdsIds(new String[0], new String[] {"click-m"});
        AdmobAdsHelper.LoadNativeAds(1);
        idle();
        AdmobAdsHelper.ShowNativeAds("click-m", 0, 0, 320, 250, 1, "#000000", "#FFFFFF");
        idle();
        received();
        NativeAd clicked = StandInAdService.lastNativeAd;
        medium().findViewById(R.id.cta).performClick();
        AdmobAdsHelper.HideNativeAds(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("OnNativeAdLoaded(1)"), received());
        assertTrue(clicked.isDestroyed());
    }

    @Test
    public void manualLoadReloadsOnlyOnRequestBySize() {
        nativeUnit("manual-s", "Small", "Play");
        nativeUnit("manual-m", "Medium", "Play");
        initNativeAds(false, 0, new String[] {"manual-s"}, new String[] {"manual-m"});
        // In manual mode, hiding neither starts a load nor requeues the ad, so neither size is
        // ready until LoadNativeAds asks for it.
        NativeAdsController.SetManualLoad(true);
        showSmall("manual-s");
        AdmobAdsHelper.ShowNativeAds("manual-m", 0, 0, 320, 250, 1, "#000000", "#FFFFFF");
        AdmobAdsHelper.HideNativeAds(0);
        AdmobAdsHelper.HideNativeAds(1);
        idle();
        received();
        assertFalse(AdmobAdsHelper.IsNativeAdsReady("", 0) || AdmobAdsHelper.IsNativeAdsReady("", 1));

        AdmobAdsHelper.LoadNativeAds(0);
        idle();
        assertEquals(List.of("OnNativeAdLoaded(0)"), received());
        AdmobAdsHelper.LoadNativeAds(1);
        idle();
        assertEquals(List.of("OnNativeAdLoaded(1)"), received());
        // -1 covers both sizes but loads only what is missing. With both sizes ready it sends
        // nothing; after both ads are shown and hidden, it loads one ad of each size.
        AdmobAdsHelper.LoadNativeAds(-1);
        idle();
        assertEquals(List.of(), received());
        showSmall("manual-s");
        AdmobAdsHelper.ShowNativeAds("manual-m", 0, 0, 320, 250, 1, "#000000", "#FFFFFF");
        AdmobAdsHelper.HideNativeAds(0);
        AdmobAdsHelper.HideNativeAds(1);
        AdmobAdsHelper.LoadNativeAds(-1);
        idle();
        assertTrue(received().containsAll(List.of("OnNativeAdLoaded(0)", "OnNativeAdLoaded(1)")));
    }

    @Test
    public void setDelayRefreshChangesTheDelayOfBothViews() throws InterruptedException {
        nativeUnit("delay-s", "Small", "Play");
        nativeUnit("delay-m", "Medium", "Play");
        // Init(true, 0) sets a zero delay, which SetDelayRefresh(30) replaces for both the small
        // and the medium view.
        initNativeAds(true, 0, new String[] {"delay-s"}, new String[] {"delay-m"});
        AdmobAdsHelper.SetDelayRefresh(30);
        showSmall("delay-s");
        AdmobAdsHelper.ShowNativeAds("delay-m", 0, 0, 320, 250, 1, "#000000", "#FFFFFF");
        // The 5 ms sleep puts the hides after a zero delay would have passed, so both ads staying
        // ready shows that the 30-second delay is in force.
        Thread.sleep(5);
        AdmobAdsHelper.HideNativeAds(0);
        AdmobAdsHelper.HideNativeAds(1);
        assertTrue(AdmobAdsHelper.IsNativeAdsReady("delay-s", 0));
        assertTrue(AdmobAdsHelper.IsNativeAdsReady("delay-m", 1));
    }

    @Test
    public void noFillLetsTheQueueGoOnAndRetriesTwoSecondsLater() {
        nativeUnit("fill-2", "Filled", "Play");
        // nofill-1 has no fill when its turn comes, and its failure lets fill-2 load next.
        initNativeAds(true, 30, new String[] {"nofill-1", "fill-2"}, new String[0]);
        assertTrue(AdmobAdsHelper.IsNativeAdsReady("fill-2", 0));
        assertFalse(AdmobAdsHelper.IsNativeAdsReady("nofill-1", 0));

        // Filling the unit now lets the retry two seconds later succeed.
        nativeUnit("nofill-1", "Late", "Play");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("OnNativeAdLoaded(0)"), received());
        assertTrue(AdmobAdsHelper.IsNativeAdsReady("nofill-1", 0));
    }

    @Test
    public void anAdArrivingAfterTheActivityIsDestroyedIsDestroyed() {
        nativeUnit("late-s", "Late", "Play");
        AdmobAdsHelper.Init(true, 30);
        idle();
        received();
        AdmobAdsHelper.InitNativeAds(new String[] {"late-s"}, new String[0]);
        // The activity is destroyed while late-s is still loading. The ad that arrives afterwards
        // is destroyed at once, sends no message and is not kept as ready.
        controller.pause().stop().destroy();
        idle();
        assertEquals(List.of(), received());
        assertNotNull(StandInAdService.lastNativeAd);
        assertTrue(StandInAdService.lastNativeAd.isDestroyed());
        assertFalse(AdmobAdsHelper.IsNativeAdsReady("late-s", 0));
    }
}

/*
 * Checks AdmobAdsHelper's static bridge for rewarded interstitial, app open and native ads by the
 * messages it sends to the game through UnityPlayer.messages. start resets the static flags of
 * AdmobAdsHelper and AppOpenAdHandler and launches a fresh activity. Tests then call the bridge as
 * the game would, run the main looper with idle, and compare what received collected. Ad results
 * come from units registered with StandInAdService.fill.
 */
package com.norbenex.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.StandInAdService;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.norbenex.UnityWithAdsActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdmobAdsHelperTest {

    @Before
    public void start() throws ReflectiveOperationException {
        // These statics outlive a single test, so a loaded ad or a showing flag left by one test
        // would change what the next test sends.
        AdmobAdsHelper.initialized = false;
        setAppOpenAdHandlerField("adUnit", null);
        setAppOpenAdHandlerField("appOpenAd", null);
        for (String flag : new String[] {"initialized", "isShowing", "isLoadingAd"}) {
            setAppOpenAdHandlerField(flag, false);
        }
        UnityPlayer.messages.clear();
        Robolectric.buildActivity(UnityWithAdsActivity.class).setup();
    }

    /**
     * Writes a private static field of AppOpenAdHandler; because the field is static, the target
     * object is null.
     */
    static void setAppOpenAdHandlerField(String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = AppOpenAdHandler.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the game received since the last call, as "method(payload)" for VGame_NativeAdmob. */
    static List<String> received() {
        List<String> lines = new ArrayList<>();
        for (String message : UnityPlayer.messages) {
            // Dropping the receiver prefix lets expectations read as method(payload). Clearing the
            // list afterwards means each call sees only the messages sent since the previous call.
            lines.add(message.replace("VGame_NativeAdmob.", ""));
        }
        UnityPlayer.messages.clear();
        return lines;
    }

    /** Init(true, 30) as the game calls it, up to OnInit. */
    static void initAds() {
        AdmobAdsHelper.Init(true, 30);
        idle();
        assertEquals(List.of("OnInit()"), received());
    }

    @Test
    public void initSetsUpNativeAdsAndOpensTheGateOnlyWhenMobileAdsCompletes() {
        // Init alone does not set initialized; the flag turns true only after the looper runs the
        // completion. A LoadNativeAds issued before then sends nothing, so OnInit() is the only
        // message.
        AdmobAdsHelper.Init(true, 30);
        assertFalse(AdmobAdsHelper.initialized);
        StandInAdService.fill("gate-s", "AdMob Network", 10, "USD", 1);
        NativeAdsController.SetNativeAdsIds(new String[] {"gate-s"}, new String[0]);
        AdmobAdsHelper.LoadNativeAds(0);
        idle();
        assertEquals(List.of("OnInit()"), received());
        assertTrue(AdmobAdsHelper.initialized);

        // The same load made after OnInit reaches the ad and reports size 0.
        AdmobAdsHelper.LoadNativeAds(0);
        idle();
        assertEquals(List.of("OnNativeAdLoaded(0)"), received());
        assertTrue(AdmobAdsHelper.IsNativeAdsReady("gate-s", 0));
    }

    @Test
    public void rewardedInterstitialLoadsShowsOnceAndRewards() {
        initAds();
        StandInAdService.fill("ri-1", "AdMob Network", 1500, "USD", 1).reward = new RewardItem("coins", 10);
        AdmobAdsHelper.LoadRewardedInterstitial("ri-1");
        idle();
        assertEquals(List.of("RewardedInterstitial_onAdLoaded()"), received());
        assertTrue(AdmobAdsHelper.IsRewardedInterstitialReady());

        AdmobAdsHelper.ShowRewardedInterstitial();
        idle();
        // The paid payload joins the fill arguments with underscores: "ri-1", "AdMob Network",
        // 1500, "USD", 1 gives ri-1_AdMob Network_1500_USD_1. The reward payload is type_amount,
        // here coins_10.
        assertEquals(List.of("RewardedInterstitial_onAdShowed()", "RewardedInterstitial_onAdImpression()",
                "RewardedInterstitial_onPaidEvent(ri-1_AdMob Network_1500_USD_1)",
                "RewardedInterstitial_OnRewarded(coins_10)", "RewardedInterstitial_OnDismissed()"), received());
        assertFalse(AdmobAdsHelper.IsRewardedInterstitialReady());
        // Showing again after dismissal sends nothing, because a shown ad is used up.
        AdmobAdsHelper.ShowRewardedInterstitial();
        idle();
        assertEquals(List.of(), received());

        StandInAdService.fill("ri-2", "AdMob Network", 700, "EUR", 2).reward = new RewardItem("gems", 3);
        // Of two loads in a row, the ad from ri-2 is the one shown, as its paid payload proves.
        AdmobAdsHelper.LoadRewardedInterstitial("ri-1");
        AdmobAdsHelper.LoadRewardedInterstitial("ri-2");
        idle();
        received();
        AdmobAdsHelper.ShowRewardedInterstitial();
        idle();
        assertTrue(received().containsAll(List.of("RewardedInterstitial_onPaidEvent(ri-2_AdMob Network_700_EUR_2)",
                "RewardedInterstitial_OnRewarded(gems_3)")));
    }

    @Test
    public void rewardedInterstitialReportsEmptyIdsNoFillFailedShowsAndClicks() {
        initAds();
        // An empty unit id sends no message at all, not even a failure.
        AdmobAdsHelper.LoadRewardedInterstitial("");
        idle();
        assertEquals(List.of(), received());

        // ri-none was never filled, so its load fails.
        AdmobAdsHelper.LoadRewardedInterstitial("ri-none");
        idle();
        assertEquals(List.of("RewardedInterstitial_OnAdFailedToLoad()"), received());
        assertFalse(AdmobAdsHelper.IsRewardedInterstitialReady());

        // An ad that fails to show is reported, and afterwards it is no longer ready.
        StandInAdService.fill("ri-broken", "AdMob Network", 1, "USD", 0).failsToShow = true;
        AdmobAdsHelper.LoadRewardedInterstitial("ri-broken");
        idle();
        AdmobAdsHelper.ShowRewardedInterstitial();
        idle();
        assertEquals(List.of("RewardedInterstitial_onAdLoaded()", "RewardedInterstitial_onAdFailedToShow()"), received());
        assertFalse(AdmobAdsHelper.IsRewardedInterstitialReady());

        StandInAdService.fill("ri-click", "AdMob Network", 1, "USD", 0);
        AdmobAdsHelper.LoadRewardedInterstitial("ri-click");
        idle();
        AdmobAdsHelper.ShowRewardedInterstitial();
        // Running only one task starts the show, so the click lands while the ad is on screen,
        // before its dismissal.
        shadowOf(Looper.getMainLooper()).runOneTask();
        StandInAdService.clickShowingAd();
        idle();
        assertEquals(List.of("RewardedInterstitial_onAdLoaded()", "RewardedInterstitial_onAdShowed()",
                "RewardedInterstitial_onAdImpression()", "RewardedInterstitial_onPaidEvent(ri-click_AdMob Network_1_USD_0)",
                "RewardedInterstitial_OnClicked()", "RewardedInterstitial_OnDismissed()"), received());
    }

    @Test
    public void appOpenAdShowsOnceAtATimeAndReloadsAfterClosing() {
        StandInAdService.fill("ao-1", "Meta Audience Network", 2300, "USD", 3);
        AdmobAdsHelper.InitAppOpenAd("ao-1");
        idle();
        assertEquals(List.of("AppOpenAd_onAdLoaded(ao-1)"), received());

        AdmobAdsHelper.ShowAppOpenAds();
        // isShowingAd turns true during the ShowAppOpenAds call itself, before the looper runs. A
        // second call while an ad is showing adds no second onAdShowed.
        assertTrue(AppOpenAdHandler.isShowingAd());
        AdmobAdsHelper.ShowAppOpenAds();
        idle();
        // After onAdClosed, the handler loads the same unit again.
        assertEquals(List.of("AppOpenAd_onAdShowed(ao-1)", "AppOpenAd_onPaidEvent(ao-1_Meta Audience Network_2300_USD_3)",
                "AppOpenAd_onAdClosed()", "AppOpenAd_onAdLoaded(ao-1)"), received());
        assertFalse(AppOpenAdHandler.isShowingAd());
    }

    @Test
    public void appOpenAdOlderThanFourHoursIsReloadedNotShown() throws ReflectiveOperationException {
        StandInAdService.fill("ao-old", "AdMob Network", 5, "USD", 1);
        AdmobAdsHelper.InitAppOpenAd("ao-old");
        idle();
        received();
        // 14,460,000 ms is four hours plus one minute before now, so the loaded ad counts as
        // expired: showing it starts a reload instead of sending onAdShowed.
        setAppOpenAdHandlerField("loadTime", System.currentTimeMillis() - 14_460_000L);
        AdmobAdsHelper.ShowAppOpenAds();
        idle();
        assertEquals(List.of("AppOpenAd_onAdLoaded(ao-old)"), received());
        assertFalse(AppOpenAdHandler.isShowingAd());
    }

    @Test
    public void appOpenAdWithoutAnAdOnlyLoadsAndBeforeInitDoesNothing() {
        // Before InitAppOpenAd has set a unit, ShowAppOpenAds does nothing.
        AdmobAdsHelper.ShowAppOpenAds();
        idle();
        assertEquals(List.of(), received());

        AdmobAdsHelper.InitAppOpenAd("ao-none");
        idle();
        assertEquals(List.of("AppOpenAd_onAdLoadFailed(ao-none)"), received());
        // With no ad loaded, ShowAppOpenAds sends nothing at once; the reload it starts reports a
        // second failure only after the looper runs.
        AdmobAdsHelper.ShowAppOpenAds();
        assertEquals(List.of(), received());
        idle();
        assertEquals(List.of("AppOpenAd_onAdLoadFailed(ao-none)"), received());
    }
}

package com.norbenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.StandInAdService;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.norbenex.admob.AdmobAdsHelper;
import com.norbenex.helper.FirebaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: Robolectric launches UnityWithAdsActivity, then this does the game scripts'
 * part, calling the static bridges as the C# side would. The Unity stand-in prints each message
 * that reaches the game. Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() {
        // What the ad service stand-in serves to each unit the game asks for.
        StandInAdService.fill("ri-1", "AdMob Network", 1500, "USD", 1).reward = new RewardItem("coins", 10);
        StandInAdService.fill("ao-1", "AdMob Network", 2300, "USD", 1);
        StandInAdService.Unit small = StandInAdService.fill("ns-1", "AdMob Network", 900, "USD", 1);
        small.headline = "Dragon Universe: the sequel";
        small.callToAction = "Install";
        StandInAdService.fill("nm-1", "AdMob Network", 1200, "USD", 1).headline = "Medium dragon";

        Activity activity = Robolectric.buildActivity(UnityWithAdsActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("unity", "-force-gles")).setup().get();
        System.out.println("Started " + activity.getLocalClassName());

        AdmobAdsHelper.Init(true, 30);
        idle();
        AdmobAdsHelper.LoadRewardedInterstitial("ri-1");
        idle();
        AdmobAdsHelper.ShowRewardedInterstitial();
        idle();
        AdmobAdsHelper.InitAppOpenAd("ao-1");
        idle();
        AdmobAdsHelper.ShowAppOpenAds();
        idle();
        AdmobAdsHelper.InitNativeAds(new String[] {"ns-1"}, new String[] {"nm-1"});
        idle();
        AdmobAdsHelper.ShowNativeAds("ns-1", 10, 20, 300, 120, 0, "#112233", "#FFFFFF");
        idle();
        AdmobAdsHelper.HideNativeAds(0);
        idle();

        FirebaseHelper.Init(activity);
        FirebaseHelper.GoogleSignIn();
        Intent signInScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signInScreen, Activity.RESULT_OK,
                GoogleSignInAccount.resultIntent("token-abc", "player@example.com"));
    }
}

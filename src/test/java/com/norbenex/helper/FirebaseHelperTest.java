/*
 * Robolectric tests of FirebaseHelper's Google sign-in, run against a real UnityWithAdsActivity,
 * that check what reaches the game through the messages UnityPlayer records. Each test starts the
 * sign-in screen with FirebaseHelper.GoogleSignIn and answers it through the shadow activity. It
 * then compares the ordered message list with what the game should have received.
 */
package com.norbenex.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.norbenex.R;
import com.norbenex.UnityWithAdsActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseHelperTest {
    private UnityWithAdsActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(UnityWithAdsActivity.class).setup().get();
        // UnityPlayer.messages is static and outlives each test, so it is cleared before Init;
        // otherwise earlier tests' messages would break the exact list comparisons.
        UnityPlayer.messages.clear();
        FirebaseHelper.Init(activity);
    }

    /** GoogleSignIn as the game calls it; returns the sign-in screen that it started. */
    private ShadowActivity.IntentForResult signIn() {
        FirebaseHelper.GoogleSignIn();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void signInSendsTheIdTokenToTheGame() {
        ShadowActivity.IntentForResult screen = signIn();
        // 9001 is the request code the sign-in screen must be started with; results under any
        // other code, such as 9002 below, must be ignored.
        assertEquals(9001, screen.requestCode);
        assertEquals(activity.getString(R.string.default_web_client_id),
                screen.intent.getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID));
        // The result goes back against the same intent, so Robolectric delivers it under the
        // request code the screen was started with.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK,
                GoogleSignInAccount.resultIntent("token-abc", "player@example.com"));

        // A second sign-in checks that every result is forwarded, not just the first: two tokens
        // give two messages, in order.
        screen = signIn();
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK,
                GoogleSignInAccount.resultIntent("token-def", "player@example.com"));
        assertEquals(List.of("VGame_FirebaseHelper.OnGoogleSignIn(token-abc)",
                "VGame_FirebaseHelper.OnGoogleSignIn(token-def)"), UnityPlayer.messages);
    }

    @Test
    public void cancelledSignInSendsAnEmptyTokenAndOtherRequestCodesNothing() {
        // A cancelled screen with no data still reaches the game as OnGoogleSignIn with an empty
        // argument.
        shadowOf(activity).receiveResult(signIn().intent, Activity.RESULT_CANCELED, null);
        // Sent straight to onActivityResult under 9002, so even a valid token here must produce no
        // message.
        shadowOf(activity).callOnActivityResult(9002, Activity.RESULT_OK,
                GoogleSignInAccount.resultIntent("token-other", "player@example.com"));
        assertEquals(List.of("VGame_FirebaseHelper.OnGoogleSignIn()"), UnityPlayer.messages);
    }
}

/*
 * Bridges Google Sign-In to a Unity game through static state shared by three entry points. Init
 * must run first: it builds a sign-in client that requests an ID token for the web client id
 * resource plus the email, and it stores the activity. GoogleSignIn then launches the sign-in
 * screen on that activity with RC_SIGN_IN. The host activity has to forward its activity results
 * to OnActivityResult. That method pulls the ID token out of the result and hands it to the Unity
 * object "VGame_FirebaseHelper" via its "OnGoogleSignIn" method.
 */
package com.norbenex.helper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.unity3d.player.UnityPlayer;
import com.norbenex.R;

public class FirebaseHelper {

	/**
	 * Holds the token from the most recent successful sign-in; each later success overwrites it.
	 */
	private static String googleIdToken;
    private static final String TAG = "FirebaseHelper";

    /**
     * Request code that tags the sign-in launch, so OnActivityResult can ignore results from
     * unrelated activities.
     */
    private static final int RC_SIGN_IN = 9001;
    private static Activity mActivity;
	private static GoogleSignInClient mGoogleSignInClient;
    private static FirebaseAuth mAuth;


    /**
     * Needs Init to have set mGoogleSignInClient and mActivity, since both are static and start
     * out null.
     */
    public static void GoogleSignIn(){


        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

	public static void Init(Activity activity){
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(activity.getString(R.string.default_web_client_id))
        .requestEmail()
        .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        mActivity = activity;

        mAuth = FirebaseAuth.getInstance();
	}

    /**
     * Results whose code is not RC_SIGN_IN pass through untouched, so every activity result can be
     * forwarded here safely.
     */
    public static void OnActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, pass the ID token to Unity
                GoogleSignInAccount account = task.getResult(ApiException.class);
                googleIdToken = account.getIdToken();

                UnityPlayer.UnitySendMessage("VGame_FirebaseHelper", "OnGoogleSignIn", googleIdToken);
                Log.d(TAG, "firebaseAuthWithGoogle");
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
                // An empty token tells Unity that the sign-in was cancelled or failed.
                UnityPlayer.UnitySendMessage("VGame_FirebaseHelper", "OnGoogleSignIn", "");
            }
        }
    }
}

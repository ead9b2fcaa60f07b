// Stand-in for Google Sign-In's account (sign-in service). The sign-in screen answers with a result
// intent carrying the account; resultIntent makes that answer, for tests and the example.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInAccount {
    static final String EXTRA_ID_TOKEN = "id_token";
    static final String EXTRA_EMAIL = "email";

    private final String idToken;
    final String email;

    GoogleSignInAccount(String idToken, String email) {
        this.idToken = idToken;
        this.email = email;
    }

    public String getIdToken() {
        return idToken;
    }

    /** The sign-in screen's answer for a signed-in account. */
    public static Intent resultIntent(String idToken, String email) {
        return new Intent().putExtra(EXTRA_ID_TOKEN, idToken).putExtra(EXTRA_EMAIL, email);
    }
}

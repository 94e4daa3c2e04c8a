// A stand-in for Google sign-in's GoogleSignIn: the last signed-in account is the local account
// that the stand-in's SignInActivity kept in its preferences.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static final String PREFS = "google_sign_in_stub";
    static final String EXTRA_EMAIL = "email";

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(EXTRA_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            // A missing email fails with an IllegalStateException here, whereas the real
            // GoogleSignIn fails with an ApiException that carries a status code.
            return new Task<>(null, new IllegalStateException("Sign-in failed"));
        }
        return new Task<>(new GoogleSignInAccount(email), null);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }
}

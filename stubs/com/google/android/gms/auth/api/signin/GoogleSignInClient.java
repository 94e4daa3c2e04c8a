// A stand-in for Google sign-in's GoogleSignInClient: opens the stand-in's sign-in screen and
// signs the local account out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class);
    }

    public Task<Void> signOut() {
        context.getSharedPreferences(GoogleSignIn.PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        // This task is already finished when it is returned, whereas the real signOut task
        // completes later.
        return new Task<>(null, null);
    }
}

// A stand-in for MSAL's com.microsoft.identity.client.ISingleAccountPublicClientApplication (sign-in service; members the app calls only).
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

public interface ISingleAccountPublicClientApplication extends IPublicClientApplication {

    void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback);

    void acquireTokenSilentAsync(String[] scopes, String authority, AuthenticationCallback callback);

    PublicClientApplicationConfiguration getConfiguration();

    void signOut(SignOutCallback callback);

    interface SignOutCallback {
        void onSignOut();

        void onError(MsalException exception);
    }
}

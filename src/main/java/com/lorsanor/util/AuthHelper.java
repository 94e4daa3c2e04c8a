/*
 * Holds one MSAL single-account client for the process, used to sign in, fetch tokens silently and
 * sign out with the file scopes listed in scopes. The client is built asynchronously from
 * R.raw.auth_config. app therefore stays null until onCreated runs, and the first caller learns
 * the outcome through InitCallback.
 */
package com.lorsanor.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lorsanor.mpgtracker.R;

import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

public class AuthHelper {

    /**
     * Null until creation succeeds, and it stays null if creation fails. signIn and signOut call
     * it directly, so they need a successful init first.
     */
    private ISingleAccountPublicClientApplication app = null;
    private static AuthHelper instance;
    private final String[] scopes = { "Files.ReadWrite", "Files.ReadWrite.AppFolder" };
    private AuthHelper(Context context, InitCallback callback) {

        PublicClientApplication.createSingleAccountPublicClientApplication(context,
                R.raw.auth_config, new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(ISingleAccountPublicClientApplication application) {
                        app = application;
                        if(callback != null) {
                            callback.onResult(true);
                        }
                    }
                    @Override
                    public void onError(MsalException exception) {
                        if(callback != null) {
                            callback.onResult(false);
                        }
                    }
                });
    }
    /**
     * Only the first call builds the instance and reports to its callback. Later calls return the
     * existing helper and never invoke their own callback, even while creation is still running.
     */
    public static synchronized AuthHelper getInstance(Context context, InitCallback callback) {
        if (instance == null)
            instance = new AuthHelper(context, callback);
        return instance;
    }
    public void signIn(Activity activity, AuthenticationCallback callback) {
        app.signIn(activity, null, scopes, callback);
    }
    public void acquireTokenSilently(AuthenticationCallback callback) {
        if (app != null) {
            // The token request uses the configuration's default authority URL.
            String authority = app.getConfiguration()
                    .getDefaultAuthority().getAuthorityURL().toString();
            app.acquireTokenSilentAsync(scopes, authority, callback);
        }
        else {
            // Without a client, the callback gets onCancel instead of a token.
            callback.onCancel();
        }
    }
    public void signOut() {
        // The outcome is only logged; the caller gets no notice of success or failure.
        app.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
            @Override
            public void onSignOut() {
                Log.d("AUTHHELPER", "Signed out");
            }
            @Override
            public void onError(MsalException exception){
                Log.d("AUTHHELPER", "MSAL error signing out");
            }
        });
    }

    public interface InitCallback {
        void onResult(boolean success);
    }
}

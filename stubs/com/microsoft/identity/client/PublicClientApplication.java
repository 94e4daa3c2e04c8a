// A stand-in for MSAL's com.microsoft.identity.client.PublicClientApplication (sign-in service): a single-account
// client that reads res/raw/auth_config.json and signs in a local account without any network. The access token
// it gives names the account as "msal-stub|<display name>|<mail>", which the cloud stand-in (cloudstub.CloudServer)
// reads for GET /me. The signed-in account is kept in the stand-in's own shared preferences, like MSAL's cache.
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PublicClientApplication {

    static final String LOCAL_NAME = "Local User";
    static final String LOCAL_MAIL = "local.user@localhost";

    private PublicClientApplication() {
    }

    /**
     * Reads the configuration now and reports creation later on the main looper, as MSAL does.
     */
    public static void createSingleAccountPublicClientApplication(Context context, int configFileResourceId,
            IPublicClientApplication.ISingleAccountApplicationCreatedListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        try (InputStream in = context.getResources().openRawResource(configFileResourceId)) {
            JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            String clientId = config.getString("client_id");
            URL authority = new URL(config.getJSONArray("authorities").getJSONObject(0).getString("authority_url"));
            SingleAccountApplication app = new SingleAccountApplication(context.getApplicationContext(), clientId,
                    new PublicClientApplicationConfiguration(authority), main);
            main.post(() -> listener.onCreated(app));
        } catch (Exception e) {
            MsalClientException error = new MsalClientException("invalid_configuration", e.toString());
            main.post(() -> listener.onError(error));
        }
    }

    private static class SingleAccountApplication implements ISingleAccountPublicClientApplication {
        private final SharedPreferences accounts;
        private final String clientId;
        private final PublicClientApplicationConfiguration configuration;
        private final Handler main;

        SingleAccountApplication(Context context, String clientId, PublicClientApplicationConfiguration configuration,
                Handler main) {
            this.accounts = context.getSharedPreferences("msal_stand_in", Context.MODE_PRIVATE);
            this.clientId = clientId;
            this.configuration = configuration;
            this.main = main;
        }

        /**
         * The activity and scopes are ignored and no screen is shown. MSAL opens an interactive
         * sign-in and refuses when an account is already signed in, while this one replaces that
         * account.
         */
        @Override
        public void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback) {
            String mail = loginHint != null ? loginHint : LOCAL_MAIL;
            accounts.edit().putString("name", LOCAL_NAME).putString("mail", mail).apply();
            main.post(() -> callback.onSuccess(result()));
        }

        /**
         * The scopes and authority are ignored, so any stored mail yields a token.
         */
        @Override
        public void acquireTokenSilentAsync(String[] scopes, String authority, AuthenticationCallback callback) {
            if (accounts.getString("mail", null) != null) {
                main.post(() -> callback.onSuccess(result()));
            } else {
                main.post(() -> callback.onError(new MsalUiRequiredException("no_account_found",
                        "No account is signed in to " + clientId)));
            }
        }

        @Override
        public PublicClientApplicationConfiguration getConfiguration() {
            return configuration;
        }

        @Override
        public void signOut(SignOutCallback callback) {
            accounts.edit().clear().apply();
            main.post(callback::onSignOut);
        }

        /**
         * The token is plain text built here, not one issued by the identity service as MSAL
         * returns.
         */
        private IAuthenticationResult result() {
            String token = "msal-stub|" + accounts.getString("name", "") + "|" + accounts.getString("mail", "");
            return () -> token;
        }
    }
}

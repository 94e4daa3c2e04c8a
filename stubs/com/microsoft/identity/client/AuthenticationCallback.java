// A stand-in for MSAL's com.microsoft.identity.client.AuthenticationCallback (sign-in service; members the app calls only).
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface AuthenticationCallback {
    void onSuccess(IAuthenticationResult authenticationResult);

    void onError(MsalException exception);

    void onCancel();
}

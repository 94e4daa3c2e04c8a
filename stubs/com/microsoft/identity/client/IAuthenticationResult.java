// A stand-in for MSAL's com.microsoft.identity.client.IAuthenticationResult (sign-in service; members the app calls only).
package com.microsoft.identity.client;

public interface IAuthenticationResult {
    String getAccessToken();
}

// A stand-in for MSAL's com.microsoft.identity.client.exception.MsalUiRequiredException (sign-in service).
package com.microsoft.identity.client.exception;

public class MsalUiRequiredException extends MsalException {

    public MsalUiRequiredException(String errorCode, String message) {
        super(errorCode, message);
    }
}

// A stand-in for MSAL's com.microsoft.identity.client.exception.MsalClientException (sign-in service).
package com.microsoft.identity.client.exception;

public class MsalClientException extends MsalException {

    public MsalClientException(String errorCode, String message) {
        super(errorCode, message);
    }
}

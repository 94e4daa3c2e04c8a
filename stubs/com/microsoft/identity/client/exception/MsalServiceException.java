// A stand-in for MSAL's com.microsoft.identity.client.exception.MsalServiceException (sign-in service).
package com.microsoft.identity.client.exception;

/**
 * Lacks MSAL's getHttpStatusCode accessor.
 */
public class MsalServiceException extends MsalException {

    public MsalServiceException(String errorCode, String message) {
        super(errorCode, message);
    }
}

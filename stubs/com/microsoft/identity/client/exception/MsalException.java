// A stand-in for MSAL's com.microsoft.identity.client.exception.MsalException (sign-in service; members the app calls only).
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {

    private final String errorCode;

    public MsalException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}

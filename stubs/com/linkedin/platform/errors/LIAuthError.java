/*
 * Stands in for com.linkedin.platform.errors.LIAuthError of the LinkedIn Mobile SDK: why a sign-in
 * did not complete.
 */
package com.linkedin.platform.errors;

public class LIAuthError {

    private final String errorCode;
    private final String errorMessage;

    public LIAuthError(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "LIAuthError{" + errorCode + ": " + errorMessage + "}";
    }
}

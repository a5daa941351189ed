/*
 * Stand-in for com.facebook.FacebookRequestError of the Facebook SDK: the error part of a
 * GraphResponse, as the local Graph (LocalGraph) answered it.
 */
package com.facebook;

public final class FacebookRequestError {

    private final int error_code;
    private final String error_type;
    private final String error_message;

    FacebookRequestError(int errorCode, String errorType, String errorMessage) {
        this.error_code = errorCode;
        this.error_type = errorType;
        this.error_message = errorMessage;
    }

    public String getErrorMessage() {
        return error_message;
    }

    @Override
    public String toString() {
        return "{HttpStatus: 400, errorCode: " + error_code + ", errorType: " + error_type + ", errorMessage: "
                + error_message + "}";
    }
}

/*
 * Stands in for com.linkedin.platform.errors.LIApiError of the LinkedIn Mobile SDK: a failed API
 * request's HTTP status and the error body the local LinkedIn replacement returned.
 */
package com.linkedin.platform.errors;

public class LIApiError extends Exception {

    private final int httpStatusCode;
    private final String responseData;

    public LIApiError(int httpStatusCode, String responseData) {
        super("HTTP " + httpStatusCode + ": " + responseData);
        this.httpStatusCode = httpStatusCode;
        this.responseData = responseData;
    }

    @Override
    public String toString() {
        return "LIApiError{status=" + httpStatusCode + ", response=" + responseData + "}";
    }
}

/*
 * Stands in for com.pinterest.android.pdk.PDKException of the Pinterest SDK (PDK): why a request or
 * the sign-in failed.
 */
package com.pinterest.android.pdk;

public class PDKException extends Exception {

    private final String detailMessage;

    public PDKException(String detailMessage) {
        super(detailMessage);
        this.detailMessage = detailMessage;
    }

    public String getDetailMessage() {
        return detailMessage;
    }
}

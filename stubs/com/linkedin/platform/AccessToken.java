/*
 * Stands in for com.linkedin.platform.AccessToken of the LinkedIn Mobile SDK: a token value with its
 * expiry time (milliseconds since the epoch), as issued by the local LinkedIn replacement
 * (networks.LinkedInNetwork).
 */
package com.linkedin.platform;

public class AccessToken {

    private final String value;
    private final long expiresOn;

    public AccessToken(String value, long expiresOn) {
        this.value = value;
        this.expiresOn = expiresOn;
    }

    public String getValue() {
        return value;
    }

    public long getExpiresOn() {
        return expiresOn;
    }
}

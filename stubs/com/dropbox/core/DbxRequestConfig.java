// Stand-in for the Dropbox SDK's com.dropbox.core.DbxRequestConfig (the client's identifier sent
// with each request).
package com.dropbox.core;

public class DbxRequestConfig {

    private final String client_identifier;

    public DbxRequestConfig(String clientIdentifier) {
        this.client_identifier = clientIdentifier;
    }
}

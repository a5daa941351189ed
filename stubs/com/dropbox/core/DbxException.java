// Stand-in for the Dropbox SDK's com.dropbox.core.DbxException (an error answer of Dropbox).
package com.dropbox.core;

public class DbxException extends Exception {

    public DbxException(String message) {
        super(message);
    }
}

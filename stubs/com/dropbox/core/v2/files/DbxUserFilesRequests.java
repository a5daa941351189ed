// Stand-in for the Dropbox SDK's com.dropbox.core.v2.files.DbxUserFilesRequests (the files
// routes); only the upload route, on the local Dropbox replacement.
package com.dropbox.core.v2.files;

public class DbxUserFilesRequests {

    private final String access_token;

    public DbxUserFilesRequests(String access_token) {
        this.access_token = access_token;
    }

    public UploadBuilder uploadBuilder(String path) {
        return new UploadBuilder(access_token, path);
    }
}

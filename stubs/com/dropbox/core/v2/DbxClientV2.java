// Stand-in for the Dropbox SDK's com.dropbox.core.v2.DbxClientV2: a client for one access token,
// talking to the local Dropbox replacement (networks.DropboxNetwork).
package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.users.DbxUserUsersRequests;

public class DbxClientV2 {

    private final DbxRequestConfig config;
    private final String access_token;

    public DbxClientV2(DbxRequestConfig requestConfig, String accessToken) {
        this.config = requestConfig;
        this.access_token = accessToken;
    }

    public DbxUserFilesRequests files() {
        return new DbxUserFilesRequests(access_token);
    }

    public DbxUserUsersRequests users() {
        return new DbxUserUsersRequests(access_token);
    }
}

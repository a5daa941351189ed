// Stand-in for the Dropbox SDK's com.dropbox.core.v2.users.DbxUserUsersRequests (the users
// routes); only get_current_account, answered from the local Dropbox replacement.
package com.dropbox.core.v2.users;

import com.dropbox.core.DbxException;

import networks.DropboxNetwork;

public class DbxUserUsersRequests {

    private final String access_token;

    public DbxUserUsersRequests(String access_token) {
        this.access_token = access_token;
    }

    public FullAccount getCurrentAccount() throws DbxException {
        String account_id = DropboxNetwork.account_for(access_token);
        return new FullAccount(account_id, new Name(DropboxNetwork.DISPLAY_NAME), null);
    }
}

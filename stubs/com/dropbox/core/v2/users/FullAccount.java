// Stand-in for the Dropbox SDK's com.dropbox.core.v2.users.FullAccount (the signed-in account).
package com.dropbox.core.v2.users;

public class FullAccount {

    private final String account_id;
    private final Name name;
    private final String profile_photo_url;

    public FullAccount(String account_id, Name name, String profile_photo_url) {
        this.account_id = account_id;
        this.name = name;
        this.profile_photo_url = profile_photo_url;
    }

    public String getAccountId() {
        return account_id;
    }

    public Name getName() {
        return name;
    }

    /** null when the account has no photo, as Dropbox answers. */
    public String getProfilePhotoUrl() {
        return profile_photo_url;
    }
}

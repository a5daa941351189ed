// Stand-in for the Dropbox SDK's com.dropbox.core.v2.users.Name (an account's name).
package com.dropbox.core.v2.users;

public class Name {

    private final String display_name;

    public Name(String display_name) {
        this.display_name = display_name;
    }

    public String getDisplayName() {
        return display_name;
    }
}

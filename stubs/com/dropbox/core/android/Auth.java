// Stand-in for the Dropbox Android SDK's com.dropbox.core.android.Auth (OAuth2 sign-in). It signs
// in at once as the one local user of the local Dropbox replacement (networks.DropboxNetwork);
// getOAuth2Token then returns the token that sign-in issued.
package com.dropbox.core.android;

import android.content.Context;

import networks.DropboxNetwork;

public class Auth {

    private static String last_token;

    public static void startOAuth2Authentication(Context context, String appKey) {
        last_token = DropboxNetwork.sign_in(appKey);
    }

    /** The token of the last completed sign-in, or null when none has completed. */
    public static String getOAuth2Token() {
        return last_token;
    }
}

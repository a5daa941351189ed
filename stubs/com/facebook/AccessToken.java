/*
 * Stand-in for com.facebook.AccessToken of the Facebook SDK: an access token of the local Facebook
 * replacement (LocalGraph), and the token of the current sign-in, which LoginManager sets.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String application_id;
    private final String user_id;
    private final Set<String> permissions;
    private final Set<String> declined_permissions;
    private final Date expires;
    private final Date last_refresh;

    /**
     * The app builds tokens from stored strings, passing null for the permission lists, the token
     * source and both dates; a missing expiry means the token is valid as far as the app knows.
     */
    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
                       Collection<String> declinedPermissions, Object accessTokenSource, Date expirationTime,
                       Date lastRefreshTime) {
        this.token = accessToken;
        this.application_id = applicationId;
        this.user_id = userId;
        this.permissions = permissions == null ? Collections.<String>emptySet() : new HashSet<String>(permissions);
        this.declined_permissions = declinedPermissions == null ? Collections.<String>emptySet()
                : new HashSet<String>(declinedPermissions);
        this.expires = expirationTime == null ? new Date(Long.MAX_VALUE) : expirationTime;
        this.last_refresh = lastRefreshTime == null ? new Date() : lastRefreshTime;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }
}

// Stand-in for the Dropbox service itself: an in-process local replacement holding the one local
// user's account (id, name), the access tokens it issued and the files uploaded to that account
// (by path, with their bytes). The Dropbox SDK stand-ins in com.dropbox.core.* work on it.
package networks;

import com.dropbox.core.DbxException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class DropboxNetwork {

    /** The one local user every sign-in signs in as. */
    public static final String ACCOUNT_ID = "dbid:local-dropbox-user";
    public static final String DISPLAY_NAME = "Local Dropbox User";

    private static final Map<String, String> tokens = new HashMap<>();
    // lower-case path (Dropbox paths ignore case) -> bytes
    private static final Map<String, byte[]> files = new HashMap<>();

    private DropboxNetwork() {
    }

    /** Signs the local user in at once and issues a new access token for the given app key. */
    public static synchronized String sign_in(String app_key) {
        String token = "dbx-" + app_key + "-" + UUID.randomUUID();
        tokens.put(token, ACCOUNT_ID);
        return token;
    }

    /** The account id a token was issued to; an unknown token is refused as Dropbox does. */
    public static synchronized String account_for(String access_token) throws DbxException {
        String account_id = tokens.get(access_token);
        if (account_id == null) {
            throw new DbxException("invalid_access_token");
        }
        return account_id;
    }

    public static synchronized boolean exists(String path) {
        return files.containsKey(path.toLowerCase());
    }

    public static synchronized byte[] get_file(String path) {
        return files.get(path.toLowerCase());
    }

    public static synchronized void put_file(String path, byte[] bytes) {
        files.put(path.toLowerCase(), bytes);
    }
}

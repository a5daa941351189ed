/*
 * Stands in for the Tumblr network itself (its OAuth sign-in and its API at api.tumblr.com/v2), which
 * cannot be reached here. Not an SDK class: a small in-process store behind the com.tumblr.jumblr and
 * com.tumblr.loglr stand-ins. It starts from the local user and that user's blogs
 * (networks/tumblr.json on the class path), issues OAuth token pairs at sign-in (the same pair again
 * for the same app, as OAuth 1 grants are kept), keeps every text post and photoset the app creates
 * (ids, texts, photo bytes) with its note count starting at 0, and answers reads from what it holds.
 * add_note is what other Tumblr users do to a post (a like or a reblog).
 */
package networks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TumblrNetwork {

    private static TumblrNetwork instance;

    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** token -> {user, consumer key, token secret} */
    private final Map<String, String[]> grants = new HashMap<>();
    private final Map<Long, JSONObject> posts = new LinkedHashMap<>();
    private final Map<Long, List<byte[]>> photos = new HashMap<>();
    private long post_counter = 176500000000L;

    public static synchronized TumblrNetwork get() {
        if (instance == null) {
            instance = new TumblrNetwork();
        }
        return instance;
    }

    private TumblrNetwork() {
        try {
            JSONArray list = new JSONObject(SeedData.read("/networks/tumblr.json")).getJSONArray("users");
            for (int i = 0; i < list.length(); i++) {
                users.put(list.getJSONObject(i).getString("name"), list.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("networks/tumblr.json is not valid", e);
        }
    }

    /** The local user authorises the app (consumer key) at once: its token and token secret. */
    public synchronized String[] sign_in(String consumer_key) {
        String user = users.keySet().iterator().next();
        for (Map.Entry<String, String[]> grant : grants.entrySet()) {
            if (grant.getValue()[0].equals(user) && grant.getValue()[1].equals(consumer_key)) {
                return new String[]{grant.getKey(), grant.getValue()[2]};
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        String secret = UUID.randomUUID().toString().replace("-", "");
        grants.put(token, new String[]{user, consumer_key, secret});
        return new String[]{token, secret};
    }

    private JSONObject user_of(String consumer_key, String token, String token_secret) {
        String[] grant = token == null ? null : grants.get(token);
        if (grant == null || !grant[1].equals(consumer_key) || !grant[2].equals(token_secret)) {
            throw new IllegalStateException("401 Not Authorized");
        }
        return users.get(grant[0]);
    }

    /** GET /v2/user/info: the signed-in user with its blogs. */
    public synchronized JSONObject user_info(String consumer_key, String token, String token_secret) throws JSONException {
        return new JSONObject(user_of(consumer_key, token, token_secret).toString());
    }

    /** POST /v2/blog/{blog}/post: keeps the post on a blog of the signed-in user; answers its id. */
    public synchronized long create_post(String consumer_key, String token, String token_secret, String blog_name,
                                         JSONObject detail, List<byte[]> data) throws JSONException {
        JSONObject user = user_of(consumer_key, token, token_secret);
        boolean owns = false;
        JSONArray blogs = user.getJSONArray("blogs");
        for (int i = 0; i < blogs.length(); i++) {
            owns |= blogs.getJSONObject(i).getString("name").equals(blog_name);
        }
        if (!owns) {
            throw new IllegalStateException("403 Forbidden: " + blog_name + " is not a blog of " + user.getString("name"));
        }
        if (detail.getString("type").equals("photo") && (data == null || data.isEmpty())) {
            throw new IllegalStateException("400 Bad Request: a photo post needs photos");
        }
        if (detail.getString("type").equals("text") && detail.optString("body").isEmpty()) {
            throw new IllegalStateException("400 Bad Request: a text post needs a body");
        }
        long id = ++post_counter;
        JSONObject post = new JSONObject(detail.toString());
        post.put("id", id);
        post.put("blog_name", blog_name);
        post.put("note_count", 0);
        post.put("timestamp", System.currentTimeMillis() / 1000);
        if (data != null) {
            JSONArray list = new JSONArray();
            for (byte[] photo : data) {
                list.put(new JSONObject().put("size", photo.length));
            }
            post.put("photos", list);
            photos.put(id, new ArrayList<byte[]>(data));
        }
        posts.put(id, post);
        return id;
    }

    /** GET /v2/blog/{blog}/posts?id=: one post of that blog. */
    public synchronized JSONObject post(String blog_name, long id) throws JSONException {
        JSONObject post = posts.get(id);
        if (post == null || !post.getString("blog_name").equals(blog_name)) {
            throw new IllegalStateException("404 Not Found: post " + id + " on " + blog_name);
        }
        return new JSONObject(post.toString());
    }

    /** Another Tumblr user likes or reblogs the post. */
    public synchronized void add_note(long id) throws JSONException {
        JSONObject post = posts.get(id);
        post.put("note_count", post.getLong("note_count") + 1);
    }

    /** The photo bytes of a photo post, in the order they were added. */
    public synchronized List<byte[]> photos(long id) {
        return new ArrayList<byte[]>(photos.get(id));
    }
}

/*
 * Stand-in for Facebook's servers (the Graph API and the login dialog), which cannot be reached
 * here. A small in-process replacement: one local user and the pages it manages (read from
 * local_graph.json beside this file), the access tokens it hands out at sign-in, and everything
 * the app sends: feed posts with their ids, texts and attached photos, uploaded photos, and each
 * post's likes, comments and shares counts, which start at 0. The stand-ins GraphRequest and
 * LoginManager talk to it; what is read back is what was stored.
 */
package com.facebook;

import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalGraph {

    /** An answer of the Graph API that is an error: code, type and message as Facebook gives them. */
    static final class GraphError extends Exception {
        final int code;
        final String type;

        GraphError(int code, String type, String message) {
            super(message);
            this.code = code;
            this.type = type;
        }
    }

    private static final long SIXTY_DAYS = 60L * 24 * 60 * 60 * 1000;

    private static final class Node {
        String id, name, email, picture, category, owner; // category and owner: pages only
    }

    private static final class Token {
        String subject;          // the user or page the token acts as
        boolean page;
    }

    private static final class Photo {
        String id, owner, from, created;
        byte[] data;
        boolean published;
    }

    private static final class Post {
        String id, owner, from, message, created;
        List<String> photo_ids = new ArrayList<String>();
        int likes, comments, shares;
    }

    private static LocalGraph instance;

    private final Node user;
    private final Map<String, Node> nodes = new LinkedHashMap<String, Node>();
    private final Map<String, Token> tokens = new HashMap<String, Token>();
    private final Map<String, String> page_tokens = new HashMap<String, String>();
    private final Map<String, Photo> photos = new LinkedHashMap<String, Photo>();
    private final Map<String, Post> posts = new LinkedHashMap<String, Post>();
    private long next_id = 300000000000001L;

    public static synchronized LocalGraph get() {
        if (instance == null) {
            instance = new LocalGraph();
        }
        return instance;
    }

    private LocalGraph() {
        try {
            JSONObject data = new JSONObject(networks.SeedData.read("/com/facebook/local_graph.json"));
            JSONObject u = data.getJSONObject("user");
            user = new Node();
            user.id = u.getString("id");
            user.name = u.getString("name");
            user.email = u.getString("email");
            user.picture = u.getString("picture");
            nodes.put(user.id, user);
            JSONArray pages = data.getJSONArray("pages");
            for (int i = 0; i < pages.length(); i++) {
                JSONObject p = pages.getJSONObject(i);
                Node page = new Node();
                page.id = p.getString("id");
                page.name = p.getString("name");
                page.category = p.getString("category");
                page.picture = p.getString("picture");
                page.owner = user.id;
                nodes.put(page.id, page);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("local_graph.json is not valid", e);
        }
    }

    // ---- the login dialog

    /** Signs the local user in at once; answers a new user token. */
    public synchronized AccessToken log_in(Collection<String> permissions) {
        Token token = new Token();
        token.subject = user.id;
        String value = "EAAL" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(value, token);
        return new AccessToken(value, null, user.id, permissions, null, null,
                new Date(System.currentTimeMillis() + SIXTY_DAYS), new Date());
    }

    // ---- the Graph API

    synchronized JSONObject request(String token_value, String path, Bundle params, HttpMethod method)
            throws GraphError, JSONException {
        Token token = token_value == null ? null : tokens.get(token_value);
        if (token == null) {
            throw new GraphError(190, "OAuthException", "Invalid OAuth access token.");
        }
        String clean = path == null ? "" : path.trim();
        if (clean.indexOf('?') >= 0) {
            clean = clean.substring(0, clean.indexOf('?'));
        }
        while (clean.startsWith("/")) {
            clean = clean.substring(1);
        }
        // Only a bare object path or an object with one edge is understood here, and further up
        // POST works only on the feed and photos edges and GET only on an object or its accounts
        // edge; every other request, including many that Facebook's Graph API serves, fails with
        // code 100 GraphMethodException.
        String[] parts = clean.split("/");
        if (clean.isEmpty() || parts.length > 2) {
            throw unsupported(method, clean);
        }
        String id = parts[0].equals("me") ? token.subject : parts[0];
        String edge = parts.length > 1 ? parts[1] : null;
        Bundle p = params == null ? new Bundle() : params;

        if (method == HttpMethod.POST) {
            if ("feed".equals(edge)) {
                return post_to_feed(token, id, p);
            }
            if ("photos".equals(edge)) {
                return upload_photo(token, id, p);
            }
            throw unsupported(method, clean);
        }
        List<String> fields = fields(p.getString("fields"));
        if (edge == null) {
            return read_object(token, id, fields);
        }
        if ("accounts".equals(edge)) {
            return accounts(token, id, fields);
        }
        throw unsupported(method, clean);
    }

    private JSONObject read_object(Token token, String id, List<String> fields) throws GraphError, JSONException {
        JSONObject json = new JSONObject();
        Node node = nodes.get(id);
        if (node != null) {
            boolean page = node.owner != null;
            if (fields.isEmpty()) {
                fields = Arrays.asList("id", "name");
            }
            for (String field : fields) {
                String name = field_name(field);
                if (name.equals("id")) {
                    json.put("id", node.id);
                } else if (name.equals("name")) {
                    json.put("name", node.name);
                } else if (name.equals("picture")) {
                    json.put("picture", new JSONObject().put("data",
                            new JSONObject().put("url", node.picture).put("is_silhouette", false)));
                } else if (name.equals("email") && !page) {
                    // only the user's own token sees the address
                    if (!token.page && token.subject.equals(node.id)) {
                        json.put("email", node.email);
                    }
                } else if (name.equals("category") && page) {
                    json.put("category", node.category);
                } else if (name.equals("access_token") && page) {
                    if (!token.page && token.subject.equals(node.owner)) {
                        json.put("access_token", page_token(node));
                    }
                } else {
                    // Each node type knows only the few fields listed above, so a field that
                    // Facebook does have but this replacement does not still fails here with #100.
                    throw new GraphError(100, "OAuthException", "(#100) Tried accessing nonexisting field ("
                            + name + ") on node type (" + (page ? "Page" : "User") + ")");
                }
            }
            return json;
        }
        Post post = posts.get(id);
        if (post != null) {
            if (fields.isEmpty()) {
                fields = Arrays.asList("created_time", "message", "id");
            }
            for (String field : fields) {
                String name = field_name(field);
                if (name.equals("id")) {
                    json.put("id", post.id);
                } else if (name.equals("message")) {
                    if (post.message != null) {
                        json.put("message", post.message);
                    }
                } else if (name.equals("created_time")) {
                    json.put("created_time", post.created);
                } else if (name.equals("from")) {
                    json.put("from", new JSONObject().put("id", post.from).put("name", nodes.get(post.from).name));
                } else if (name.equals("shares")) {
                    json.put("shares", new JSONObject().put("count", post.shares));
                } else if (name.equals("comments")) {
                    json.put("comments", edge_summary(field, post.comments));
                } else if (name.equals("likes")) {
                    json.put("likes", edge_summary(field, post.likes));
                } else {
                    throw new GraphError(100, "OAuthException", "(#100) Tried accessing nonexisting field ("
                            + name + ") on node type (Post)");
                }
            }
            return json;
        }
        Photo photo = photos.get(id);
        if (photo != null) {
            json.put("id", photo.id);
            json.put("created_time", photo.created);
            json.put("from", new JSONObject().put("id", photo.from).put("name", nodes.get(photo.from).name));
            return json;
        }
        throw new GraphError(100, "GraphMethodException", "Unsupported get request. Object with ID '" + id
                + "' does not exist, cannot be loaded due to missing permissions, or does not support this operation.");
    }

    /** The pages a user manages, each with its page token; needs the user's own token. */
    private JSONObject accounts(Token token, String id, List<String> fields) throws GraphError, JSONException {
        Node node = nodes.get(id);
        if (node == null || node.owner != null || token.page || !token.subject.equals(id)) {
            throw unsupported(HttpMethod.GET, id + "/accounts");
        }
        if (fields.isEmpty()) {
            fields = Arrays.asList("access_token", "category", "name", "id");
        }
        // The whole list comes back in one answer, with no paging object or cursors as Facebook's
        // Graph API adds to edge lists.
        JSONArray data = new JSONArray();
        for (Node page : nodes.values()) {
            if (id.equals(page.owner)) {
                data.put(read_object(token, page.id, fields));
            }
        }
        return new JSONObject().put("data", data);
    }

    private JSONObject post_to_feed(Token token, String id, Bundle params) throws GraphError, JSONException {
        Node target = may_publish(token, id);
        String message = params.getString("message");
        // attached_media[0], attached_media[1], ... each {"media_fbid": "<photo id>"}
        TreeMap<Integer, String> attached = new TreeMap<Integer, String>();
        for (String key : params.keySet()) {
            if (key.startsWith("attached_media[") && key.endsWith("]")) {
                int index = Integer.parseInt(key.substring("attached_media[".length(), key.length() - 1));
                attached.put(index, String.valueOf(params.get(key)));
            }
        }
        Post post = new Post();
        for (String value : attached.values()) {
            String photo_id = new JSONObject(value).optString("media_fbid");
            Photo photo = photos.get(photo_id);
            if (photo == null || !photo.owner.equals(target.id)) {
                throw new GraphError(100, "OAuthException", "(#100) attached_media: media_fbid " + photo_id
                        + " is not a photo of " + target.id);
            }
            post.photo_ids.add(photo_id);
        }
        if ((message == null || message.isEmpty()) && post.photo_ids.isEmpty()) {
            throw new GraphError(100, "OAuthException", "(#100) Missing message or attachment");
        }
        post.id = target.id + "_" + (next_id++);
        post.owner = target.id;
        post.from = token.subject;
        post.message = message;
        post.created = now();
        posts.put(post.id, post);
        return new JSONObject().put("id", post.id);
    }

    private JSONObject upload_photo(Token token, String id, Bundle params) throws GraphError, JSONException {
        Node target = may_publish(token, id);
        Object picture = params.get("picture");
        // A photo given by URL, which the Graph API accepts, fails here with #324, since only the
        // byte array under "picture" is taken.
        if (!(picture instanceof byte[]) || ((byte[]) picture).length == 0) {
            throw new GraphError(324, "OAuthException", "(#324) Requires upload file");
        }
        Object published = params.get("published");
        Photo photo = new Photo();
        photo.id = String.valueOf(next_id++);
        photo.owner = target.id;
        photo.from = token.subject;
        photo.data = ((byte[]) picture).clone();
        photo.published = published == null || Boolean.parseBoolean(String.valueOf(published));
        photo.created = now();
        photos.put(photo.id, photo);
        JSONObject answer = new JSONObject().put("id", photo.id);
        if (photo.published) {
            // a published photo is a story of its own on the owner's feed
            Post post = new Post();
            post.id = target.id + "_" + (next_id++);
            post.owner = target.id;
            post.from = token.subject;
            post.message = params.getString("caption");
            post.created = photo.created;
            post.photo_ids.add(photo.id);
            posts.put(post.id, post);
            answer.put("post_id", post.id);
        }
        return answer;
    }

    /** A profile takes posts from its own user token, a page from its page token. */
    private Node may_publish(Token token, String id) throws GraphError {
        Node target = nodes.get(id);
        if (target == null) {
            throw unsupported(HttpMethod.POST, id);
        }
        boolean page = target.owner != null;
        if (!token.subject.equals(id) || token.page != page) {
            throw new GraphError(200, "OAuthException", "(#200) The token does not act as " + id);
        }
        return target;
    }

    private String page_token(Node page) {
        String value = page_tokens.get(page.id);
        if (value == null) {
            value = "EAAP" + UUID.randomUUID().toString().replace("-", "");
            page_tokens.put(page.id, value);
            Token token = new Token();
            token.subject = page.id;
            token.page = true;
            tokens.put(value, token);
        }
        return value;
    }

    private static JSONObject edge_summary(String field, int count) throws JSONException {
        // The data array is always empty, even when the summary counts are above 0: unlike
        // Facebook, nobody behind a like or comment is listed, because reactions exist here only
        // as the counts that react raises.
        JSONObject json = new JSONObject().put("data", new JSONArray());
        if (field.contains("summary(true)")) {
            json.put("summary", new JSONObject().put("total_count", count));
        }
        return json;
    }

    private static GraphError unsupported(HttpMethod method, String path) {
        return new GraphError(100, "GraphMethodException", "Unsupported "
                + (method == HttpMethod.POST ? "post" : "get") + " request: " + path);
    }

    /** "id,name,likes.limit(0).summary(true)" -> its top-level fields. */
    private static List<String> fields(String value) {
        List<String> list = new ArrayList<String>();
        if (value == null) {
            return list;
        }
        int depth = 0;
        StringBuilder current = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '(' || c == '{') {
                depth++;
            } else if (c == ')' || c == '}') {
                depth--;
            }
            if (c == ',' && depth == 0) {
                add_field(list, current);
            } else {
                current.append(c);
            }
        }
        add_field(list, current);
        return list;
    }

    private static void add_field(List<String> list, StringBuilder current) {
        String field = current.toString().trim();
        if (!field.isEmpty()) {
            list.add(field);
        }
        current.setLength(0);
    }

    private static String field_name(String field) {
        int end = field.length();
        for (char c : new char[]{'.', '{', '('}) {
            int at = field.indexOf(c);
            if (at >= 0 && at < end) {
                end = at;
            }
        }
        return field.substring(0, end);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    // ---- looking into the store (what the app sent), and other people's reactions

    /** The id of the one local user. */
    public String user_id() {
        return user.id;
    }

    /** The posts on a profile's or page's feed, oldest first: id, from, message, photos, counts. */
    public synchronized List<JSONObject> feed(String owner_id) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        try {
            for (Post post : posts.values()) {
                if (post.owner.equals(owner_id)) {
                    list.add(new JSONObject().put("id", post.id).put("from", post.from)
                            .put("message", post.message).put("photos", new JSONArray(post.photo_ids))
                            .put("likes", post.likes).put("comments", post.comments).put("shares", post.shares));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** The bytes of an uploaded photo, or null for an unknown id. */
    public synchronized byte[] photo_data(String photo_id) {
        Photo photo = photos.get(photo_id);
        return photo == null ? null : photo.data.clone();
    }

    /** Other people like, comment on or share a post: its counts grow by these numbers. */
    public synchronized void react(String post_id, int likes, int comments, int shares) {
        Post post = posts.get(post_id);
        if (post == null) {
            throw new IllegalArgumentException("no post " + post_id);
        }
        post.likes += likes;
        post.comments += comments;
        post.shares += shares;
    }
}

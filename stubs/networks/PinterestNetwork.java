/*
 * Stands in for the Pinterest network itself (its sign-in and its REST API at api.pinterest.com/v1),
 * which cannot be reached here. Not an SDK class: a small in-process store behind the
 * com.pinterest.android.pdk stand-ins. It starts from the local user and that user's boards
 * (networks/pinterest.json on the class path), issues access tokens at sign-in, keeps every pin the
 * app creates (id, board, note, image, link) with its saves and comments counts starting at 0, and
 * answers API requests by path from what it holds. save_pin and comment_on_pin are what other
 * Pinterest users do to a pin.
 */
package networks;

import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance, built on the first get(), holds every token, board and pin, and all
 * its public methods lock on it; unlike the real network, nothing it keeps outlasts the process.
 */
public final class PinterestNetwork {

    private static PinterestNetwork instance;

    /** An answer of the API: HTTP status and JSON body. */
    public static final class Reply {
        public final int status;
        public final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> boards = new LinkedHashMap<>();
    private final Map<String, JSONObject> pins = new LinkedHashMap<>();
    private final Map<String, byte[]> pin_images = new HashMap<>();
    private final Map<String, List<String>> pin_comments = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private long pin_counter = 4820347781600000L;

    public static synchronized PinterestNetwork get() {
        if (instance == null) {
            instance = new PinterestNetwork();
        }
        return instance;
    }

    private PinterestNetwork() {
        try {
            JSONObject seed = new JSONObject(SeedData.read("/networks/pinterest.json"));
            JSONArray list = seed.getJSONArray("users");
            for (int i = 0; i < list.length(); i++) {
                JSONObject u = list.getJSONObject(i);
                JSONObject user = new JSONObject();
                user.put("id", u.getString("id"));
                user.put("username", u.getString("username"));
                user.put("first_name", u.getString("first_name"));
                user.put("last_name", u.getString("last_name"));
                user.put("url", "https://www.pinterest.example/" + u.getString("username") + "/");
                user.put("image", image("60x60", u.getString("image_url"), 60, 60));
                users.put(u.getString("id"), user);
            }
            list = seed.getJSONArray("boards");
            for (int i = 0; i < list.length(); i++) {
                JSONObject b = list.getJSONObject(i);
                JSONObject owner = users.get(b.getString("owner"));
                JSONObject board = new JSONObject();
                board.put("id", b.getString("id"));
                board.put("name", b.getString("name"));
                board.put("description", b.getString("description"));
                board.put("url", owner.getString("url") + b.getString("name").toLowerCase() + "/");
                board.put("creator", new JSONObject().put("id", owner.getString("id"))
                        .put("first_name", owner.getString("first_name")).put("last_name", owner.getString("last_name")));
                board.put("image", image("60x60", b.getString("image_url"), 60, 60));
                // Seeded boards start with every count at 0, whatever the seed says, and only the
                // pins count grows, by one per pin created here; Pinterest reports a board's real
                // counts.
                board.put("counts", new JSONObject().put("pins", 0).put("collaborators", 0).put("followers", 0));
                // Every seeded board gets the same fixed creation time, unlike Pinterest, where
                // each board carries its own.
                board.put("created_at", "2017-03-01T10:00:00");
                boards.put(b.getString("id"), board);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("networks/pinterest.json is not valid", e);
        }
    }

    private static JSONObject image(String size, String url, int width, int height) throws JSONException {
        return new JSONObject().put(size, new JSONObject().put("url", url).put("width", width).put("height", height));
    }

    /** The local user authorises the app at once: a new access token. */
    public synchronized String sign_in(String scopes) {
        String token = "AV" + UUID.randomUUID().toString().replace("-", "");
        // The token is always granted to the first seeded user, with the asked scopes stored
        // unchecked after it; the grant never expires here.
        tokens.put(token, users.keySet().iterator().next() + " " + scopes);
        return token;
    }

    /** Another Pinterest user saves the pin. */
    public synchronized void save_pin(String pin_id) throws JSONException {
        JSONObject counts = pins.get(pin_id).getJSONObject("counts");
        counts.put("saves", counts.getInt("saves") + 1);
    }

    /** Another Pinterest user comments on the pin. */
    public synchronized void comment_on_pin(String pin_id, String text) throws JSONException {
        pin_comments.get(pin_id).add(text);
        JSONObject counts = pins.get(pin_id).getJSONObject("counts");
        counts.put("comments", counts.getInt("comments") + 1);
    }

    /** Every pin kept so far, oldest first (copies). */
    public synchronized List<JSONObject> pins() throws JSONException {
        List<JSONObject> copy = new ArrayList<>();
        for (JSONObject pin : pins.values()) {
            copy.add(new JSONObject(pin.toString()));
        }
        return copy;
    }

    /** The image bytes the app uploaded for a pin, or null when it gave only a URL. */
    public synchronized byte[] pin_image(String pin_id) {
        return pin_images.get(pin_id);
    }

    /** Answers one request: a path below /v1/ such as "me/boards/", with the query fields or form parameters. */
    public synchronized Reply request(String method, String path, String token, Map<String, String> params) {
        try {
            String grant = token == null ? null : tokens.get(token);
            if (grant == null) {
                return error(401, "Authorization failed.");
            }
            String user_id = grant.substring(0, grant.indexOf(' '));
            String[] parts = path.replaceAll("^/+|/+$", "").split("/");
            String fields = params.get("fields");

            if (method.equals("GET") && parts.length == 1 && parts[0].equals("me")) {
                return ok(select(users.get(user_id), fields));
            }
            if (method.equals("GET") && parts.length == 2 && parts[0].equals("users")) {
                JSONObject user = users.get(parts[1]);
                return user == null ? error(404, "User not found.") : ok(select(user, fields));
            }
            if (method.equals("GET") && parts.length == 2 && parts[0].equals("me") && parts[1].equals("boards")) {
                JSONArray list = new JSONArray();
                for (JSONObject board : boards.values()) {
                    if (board.getJSONObject("creator").getString("id").equals(user_id)) {
                        list.put(select(board, fields));
                    }
                }
                return ok(list);
            }
            if (method.equals("GET") && parts.length == 2 && parts[0].equals("pins")) {
                JSONObject pin = pins.get(parts[1]);
                return pin == null ? error(404, "Pin not found.") : ok(select(pin, fields));
            }
            if (method.equals("POST") && parts.length == 1 && parts[0].equals("pins")) {
                return create_pin(user_id, grant, params);
            }
            // Only five request forms are served (GET me, users/{id}, me/boards, pins/{id} and
            // POST pins); every other API path or method gets this 404, unlike the real API, which
            // offers many more resources.
            return error(404, "Unknown resource: " + method + " " + path);
        } catch (JSONException e) {
            return error(400, e.getMessage());
        }
    }

    private Reply create_pin(String user_id, String grant, Map<String, String> params) throws JSONException {
        if (!grant.contains("write_public")) {
            return error(403, "Not authorized to create pins.");
        }
        JSONObject board = boards.get(params.get("board"));
        if (board == null || !board.getJSONObject("creator").getString("id").equals(user_id)) {
            return error(404, "Board not found.");
        }
        String note = params.get("note");
        if (note == null) {
            return error(400, "A pin needs a note.");
        }
        byte[] bytes = null;
        String image_url = params.get("image_url");
        if (params.get("image_base64") != null) {
            try {
                bytes = Base64.decode(params.get("image_base64"), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                return error(400, "image_base64 is not Base64.");
            }
        }
        if ((bytes == null || bytes.length == 0) && (image_url == null || image_url.isEmpty())) {
            return error(400, "A pin needs an image.");
        }
        String pin_id = String.valueOf(++pin_counter);
        if (bytes != null && bytes.length > 0) {
            pin_images.put(pin_id, bytes);
            image_url = "https://i.pinimg.example/originals/" + pin_id + ".jpg";
        }
        JSONObject user = users.get(user_id);
        JSONObject pin = new JSONObject();
        pin.put("id", pin_id);
        pin.put("url", "https://www.pinterest.example/pin/" + pin_id + "/");
        pin.put("note", note);
        pin.put("link", params.get("link") == null ? "" : params.get("link"));
        pin.put("board", new JSONObject().put("id", board.getString("id")).put("name", board.getString("name"))
                .put("url", board.getString("url")));
        pin.put("creator", new JSONObject().put("id", user_id).put("first_name", user.getString("first_name"))
                .put("last_name", user.getString("last_name")));
        pin.put("image", new JSONObject().put("original", new JSONObject().put("url", image_url)));
        pin.put("media", new JSONObject().put("type", "image"));
        pin.put("counts", new JSONObject().put("saves", 0).put("comments", 0));
        pin.put("created_at", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
                .format(new java.util.Date()));
        pins.put(pin_id, pin);
        pin_comments.put(pin_id, new ArrayList<String>());
        JSONObject counts = board.getJSONObject("counts");
        counts.put("pins", counts.getInt("pins") + 1);
        return new Reply(201, new JSONObject().put("data", select(pin, "id,url,note,link")).toString());
    }

    /** Only the asked-for fields (and the id), as the API answers; all of them when none are named. */
    private static JSONObject select(JSONObject record, String fields) throws JSONException {
        if (fields == null || fields.isEmpty()) {
            return new JSONObject(record.toString());
        }
        JSONObject answer = new JSONObject();
        answer.put("id", record.getString("id"));
        for (String field : fields.split(",")) {
            String name = field.trim();
            if (record.has(name)) {
                answer.put(name, copy(record.get(name)));
            }
        }
        return answer;
    }

    /** A deep copy of a JSON value, so answers never share objects with the store. */
    private static Object copy(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return new JSONObject(value.toString());
        }
        if (value instanceof JSONArray) {
            return new JSONArray(value.toString());
        }
        return value;
    }

    private static Reply ok(Object data) throws JSONException {
        return new Reply(200, new JSONObject().put("data", data).toString());
    }

    private static Reply error(int status, String message) {
        try {
            return new Reply(status, new JSONObject().put("status", "failure").put("message", message).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

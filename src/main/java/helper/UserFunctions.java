package helper;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the app's own server (sign-up, login, plan check, purchase record, image upload).
 * Each call is a blocking form-encoded POST, so callers run it off the UI thread. The base address
 * is the system property "tinis.server". When the server cannot be reached or answers something
 * that is not JSON, the reply is an empty JSONObject, which callers treat as a generic error.
 */
public class UserFunctions {

    private static final String TAG = "UserFunctions";

    public JSONObject login(String email, String password) {
        return post("login", "email", email, "password", password);
    }

    public JSONObject register(String email, String social_network, String password) {
        return post("register", "email", email, "social_network", social_network, "password", password);
    }

    public JSONObject purchase_check(String user_id) {
        return post("purchase_check", "user_id", user_id);
    }

    /** image: the picture as Base64 text; the reply's image_url serves it back. */
    public JSONObject upload_image_linkedin(String image) {
        return post("upload_image", "image", image);
    }

    public JSONObject record_purchase(String user_id, String sku_id, String order_id, String purchase_token) {
        return post("record_purchase", "user_id", user_id, "sku_id", sku_id, "order_id", order_id,
                "purchase_token", purchase_token);
    }

    /** Posts the name/value pairs to base URL + path and parses the reply. */
    private JSONObject post(String path, String... params) {
        String base = System.getProperty("tinis.server", "http://127.0.0.1:8080/");
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        HttpURLConnection connection = null;
        try {
            byte[] body = encode(params).getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(base + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(reply.toString("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, path + ": server not reached: " + e);
            return new JSONObject();
        } catch (JSONException e) {
            Log.e(TAG, path + ": reply is not JSON: " + e);
            return new JSONObject();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String encode(String... params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(params[i], "UTF-8")).append('=');
            sb.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        return sb.toString();
    }
}

/*
 * Stand-in for the app's own web server (sign-up, login, plan check, purchase record and the
 * image upload used before sharing to LinkedIn), which cannot be had. A small working replacement
 * on the JDK's HttpServer, bound to 127.0.0.1: it keeps users, purchases and uploaded images in
 * memory and serves the images back at the image_url it answers. helper.UserFunctions talks to it
 * with form-encoded POSTs (paths below) and gets flat JSON objects back.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TinisServer {

    /** Months of plan each SKU sold in the app gives. */
    private static final Map<String, Integer> SKU_MONTHS = new HashMap<String, Integer>();

    static {
        SKU_MONTHS.put("com.premium.1month", 1);
        SKU_MONTHS.put("com.premium.3months", 3);
        SKU_MONTHS.put("com.premium.12months", 12);
        SKU_MONTHS.put("com.vip.1month", 1);
        SKU_MONTHS.put("com.vip.3_months", 3);
        SKU_MONTHS.put("com.vip.12months", 12);
    }

    private static class User {
        String user_id;
        String email;
        String social_network;
        String password_hash; // null for a user who signed up through a social network
    }

    private static class Purchase {
        String sku_id;
        String order_id;
        String purchase_token;
        long end_millis;
    }

    private static class Image {
        byte[] bytes;
        String content_type;
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, User> users_by_email = new HashMap<String, User>();
    private final Map<String, User> users_by_id = new HashMap<String, User>();
    private final Map<String, Purchase> purchases_by_user = new HashMap<String, Purchase>();
    private final Map<String, Image> images = new HashMap<String, Image>();
    private int next_user_id = 1;

    private TinisServer(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
    }

    /** Starts the server on 127.0.0.1 at the given port (0 = a free port). */
    public static TinisServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "tinis-server");
                t.setDaemon(true);
                return t;
            }
        });
        final TinisServer server = new TinisServer(http, executor);
        http.setExecutor(executor);
        http.createContext("/register", new FormHandler() {
            @Override
            Map<String, String> answer(Map<String, String> form) {
                return server.register(form.get("email"), form.get("social_network"), form.get("password"));
            }
        });
        http.createContext("/login", new FormHandler() {
            @Override
            Map<String, String> answer(Map<String, String> form) {
                return server.login(form.get("email"), form.get("password"));
            }
        });
        http.createContext("/purchase_check", new FormHandler() {
            @Override
            Map<String, String> answer(Map<String, String> form) {
                return server.purchase_check(form.get("user_id"));
            }
        });
        http.createContext("/record_purchase", new FormHandler() {
            @Override
            Map<String, String> answer(Map<String, String> form) {
                return server.record_purchase(form.get("user_id"), form.get("sku_id"), form.get("order_id"),
                        form.get("purchase_token"));
            }
        });
        http.createContext("/upload_image", new FormHandler() {
            @Override
            Map<String, String> answer(Map<String, String> form) {
                return server.upload_image(form.get("image"));
            }
        });
        http.createContext("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.serve_image(exchange);
            }
        });
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private synchronized Map<String, String> register(String email, String social_network, String password) {
        email = email == null ? "" : email.trim().toLowerCase();
        social_network = social_network == null ? "" : social_network;
        password = password == null ? "" : password;
        if (email.isEmpty()) {
            return failure("email_required");
        }
        // "tinis" (the app's own sign-up) needs a password; the social networks sign up without one.
        boolean with_password = social_network.isEmpty() || social_network.equalsIgnoreCase("tinis");
        if (with_password && password.isEmpty()) {
            return failure("password_required");
        }
        User user = users_by_email.get(email);
        if (user != null) {
            if (user.password_hash != null) {
                return failure("username_exist_but_pw_required");
            }
            if (!with_password && user.social_network.equalsIgnoreCase(social_network)) {
                return success("user_id", user.user_id);
            }
            return failure("email_linked_to_social_network");
        }
        user = new User();
        user.user_id = String.valueOf(next_user_id++);
        user.email = email;
        user.social_network = social_network;
        user.password_hash = with_password ? hash(password) : null;
        users_by_email.put(email, user);
        users_by_id.put(user.user_id, user);
        return success("user_id", user.user_id);
    }

    private synchronized Map<String, String> login(String email, String password) {
        User user = users_by_email.get(email == null ? "" : email.trim().toLowerCase());
        if (user == null) {
            return failure("email_not_registered");
        }
        if (user.password_hash == null) {
            return failure("email_linked_to_social_network");
        }
        if (!user.password_hash.equals(hash(password == null ? "" : password))) {
            return failure("pw_wrong");
        }
        return success("user_id", user.user_id);
    }

    private synchronized Map<String, String> record_purchase(String user_id, String sku_id, String order_id,
                                                             String purchase_token) {
        if (user_id == null || !users_by_id.containsKey(user_id)) {
            return failure("user_not_registered");
        }
        Integer months = sku_id == null ? null : SKU_MONTHS.get(sku_id);
        if (months == null) {
            return failure("sku_unknown");
        }
        Calendar end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        end.add(Calendar.MONTH, months);
        Purchase purchase = new Purchase();
        purchase.sku_id = sku_id;
        purchase.order_id = order_id;
        purchase.purchase_token = purchase_token;
        purchase.end_millis = end.getTimeInMillis();
        Purchase current = purchases_by_user.get(user_id);
        // A plan still running is kept if it lasts longer than the new one.
        if (current == null || current.end_millis < System.currentTimeMillis() || current.end_millis <= purchase.end_millis) {
            purchases_by_user.put(user_id, purchase);
        }
        return success(null, null);
    }

    private synchronized Map<String, String> purchase_check(String user_id) {
        Purchase purchase = user_id == null ? null : purchases_by_user.get(user_id);
        if (purchase == null || purchase.end_millis < System.currentTimeMillis()) {
            Map<String, String> reply = new LinkedHashMap<String, String>();
            reply.put("success", "false");
            return reply;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, String> reply = success("account_type", purchase.sku_id);
        reply.put("end_date", format.format(purchase.end_millis));
        return reply;
    }

    private Map<String, String> upload_image(String image) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(image == null ? "" : image);
        } catch (IllegalArgumentException e) {
            return failure("image_not_base64");
        }
        if (bytes.length == 0) {
            return failure("image_required");
        }
        Image stored = new Image();
        stored.bytes = bytes;
        String extension;
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            stored.content_type = "image/png";
            extension = ".png";
        } else if (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
            stored.content_type = "image/jpeg";
            extension = ".jpg";
        } else {
            stored.content_type = "application/octet-stream";
            extension = "";
        }
        String name = UUID.randomUUID().toString() + extension;
        synchronized (this) {
            images.put(name, stored);
        }
        return success("image_url", "http://127.0.0.1:" + getPort() + "/images/" + name);
    }

    private void serve_image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        Image image;
        synchronized (this) {
            image = images.get(name);
        }
        if (image == null || !exchange.getRequestMethod().equalsIgnoreCase("GET")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", image.content_type);
        exchange.sendResponseHeaders(200, image.bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(image.bytes);
        out.close();
    }

    private static Map<String, String> success(String key, String value) {
        Map<String, String> reply = new LinkedHashMap<String, String>();
        reply.put("success", "true");
        if (key != null) {
            reply.put(key, value);
        }
        return reply;
    }

    private static Map<String, String> failure(String error_msg) {
        Map<String, String> reply = new LinkedHashMap<String, String>();
        reply.put("success", "false");
        reply.put("error_msg", error_msg);
        return reply;
    }

    private static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads a form-encoded POST and answers the map as a flat JSON object. */
    private abstract static class FormHandler implements HttpHandler {

        abstract Map<String, String> answer(Map<String, String> form);

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!exchange.getRequestMethod().equalsIgnoreCase("POST")) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : new String(body.toByteArray(), StandardCharsets.US_ASCII).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
            byte[] reply = to_json(answer(form)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        }
    }

    private static String to_json(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            quote(sb, entry.getKey());
            sb.append(':');
            quote(sb, entry.getValue());
        }
        return sb.append('}').toString();
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }
}

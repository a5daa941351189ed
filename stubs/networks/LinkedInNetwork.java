/*
 * Stands in for the LinkedIn network itself (its sign-in and its REST API at api.linkedin.com/v1),
 * which cannot be reached here. Not an SDK class: a small in-process store behind the
 * com.linkedin.platform stand-ins. It starts from the local member and the company pages that member
 * administers (networks/linkedin.json on the class path), issues access tokens at sign-in, keeps
 * every share the app posts, and answers API requests by URL path from what it holds.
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

public final class LinkedInNetwork {

    /** An access token lives 60 days, as LinkedIn's do. */
    public static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static final String API_HOST = "https://api.linkedin.com";

    private static LinkedInNetwork instance;

    /** An answer of the API: HTTP status and JSON body. */
    public static final class Reply {
        public final int status;
        public final String data;

        Reply(int status, String data) {
            this.status = status;
            this.data = data;
        }
    }

    private static final class Grant {
        String member_id;
        String scope;
        long expires_on;
    }

    private final Map<String, JSONObject> people = new LinkedHashMap<>();
    private final Map<String, JSONObject> companies = new LinkedHashMap<>();
    private final Map<String, Grant> grants = new HashMap<>();
    private final List<JSONObject> shares = new ArrayList<>();
    private int share_counter = 0;

    public static synchronized LinkedInNetwork get() {
        if (instance == null) {
            instance = new LinkedInNetwork();
        }
        return instance;
    }

    private LinkedInNetwork() {
        try {
            JSONObject seed = new JSONObject(SeedData.read("/networks/linkedin.json"));
            JSONArray list = seed.getJSONArray("people");
            for (int i = 0; i < list.length(); i++) {
                JSONObject person = list.getJSONObject(i);
                people.put(person.getString("id"), person);
            }
            list = seed.getJSONArray("companies");
            for (int i = 0; i < list.length(); i++) {
                JSONObject company = list.getJSONObject(i);
                companies.put(company.getString("id"), company);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("networks/linkedin.json is not valid", e);
        }
    }

    /** The local member consents at once: a new token for the requested scope. */
    public synchronized Grant_info sign_in(String scope) {
        Grant grant = new Grant();
        // The sign-in asks nothing: it always grants the first member of the seed file, with
        // whatever scope was asked for, while LinkedIn has the member sign in and consent first.
        grant.member_id = people.keySet().iterator().next();
        grant.scope = scope == null ? "" : scope;
        grant.expires_on = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        String token = "AQV" + UUID.randomUUID().toString().replace("-", "");
        grants.put(token, grant);
        return new Grant_info(token, grant.expires_on);
    }

    /** Token value and expiry handed back by the sign-in screen. */
    public static final class Grant_info {
        public final String token;
        public final long expires_on;

        Grant_info(String token, long expires_on) {
            this.token = token;
            this.expires_on = expires_on;
        }
    }

    /** Every share kept so far, oldest first (copies). */
    public synchronized List<JSONObject> shares() {
        List<JSONObject> copy = new ArrayList<>();
        for (JSONObject share : shares) {
            try {
                copy.add(new JSONObject(share.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return copy;
    }

    /** Answers one API request by its method and URL path, as the member the token belongs to. */
    public synchronized Reply request(String method, String url, String token, String body) {
        try {
            Grant grant = token == null ? null : grants.get(token);
            if (grant == null || grant.expires_on < System.currentTimeMillis()) {
                return error(401, "Invalid access token.");
            }
            if (!url.startsWith(API_HOST + "/v1/")) {
                return error(404, "Unknown resource: " + url);
            }
            String rest = url.substring(API_HOST.length());
            String query = "";
            int q = rest.indexOf('?');
            if (q >= 0) {
                query = rest.substring(q + 1);
                rest = rest.substring(0, q);
            }
            String[] parts = rest.substring(1).split("/");
            JSONObject member = people.get(grant.member_id);

            // /v1/people/~[:(fields)]  and  /v1/people/~/shares
            if (parts.length >= 3 && parts[1].equals("people") && parts[2].startsWith("~")) {
                if (parts.length == 3 && method.equals("GET")) {
                    return ok(select(member, fields_of(parts[2]), new String[]{"id", "firstName", "lastName", "headline"}));
                }
                if (parts.length == 4 && parts[3].equals("shares") && method.equals("POST")) {
                    if (!grant.scope.contains("w_share")) {
                        return error(403, "Access to posting shares denied.");
                    }
                    return add_share(body, grant.member_id, "person", grant.member_id);
                }
            }
            // /v1/companies?is-company-admin=true
            if (parts.length == 2 && parts[1].equals("companies") && method.equals("GET")) {
                if (!query.contains("is-company-admin=true")) {
                    return error(400, "A company filter is required.");
                }
                JSONArray values = new JSONArray();
                JSONArray administers = member.optJSONArray("administers");
                for (int i = 0; administers != null && i < administers.length(); i++) {
                    JSONObject company = companies.get(administers.getString(i));
                    JSONObject entry = new JSONObject();
                    entry.put("id", company.getString("id"));
                    entry.put("name", company.getString("name"));
                    values.put(entry);
                }
                JSONObject answer = new JSONObject();
                answer.put("_total", values.length());
                answer.put("values", values);
                return ok(answer);
            }
            // /v1/companies/{id}[:(fields)]  and  /v1/companies/{id}/shares
            if (parts.length >= 3 && parts[1].equals("companies")) {
                String id = parts[2];
                int colon = id.indexOf(':');
                String company_id = colon >= 0 ? id.substring(0, colon) : id;
                JSONObject company = companies.get(company_id);
                if (company == null) {
                    return error(404, "Company " + company_id + " not found.");
                }
                if (parts.length == 3 && method.equals("GET")) {
                    return ok(select(company, fields_of(id), new String[]{"id", "name"}));
                }
                if (parts.length == 4 && parts[3].equals("shares") && method.equals("POST")) {
                    if (!grant.scope.contains("rw_company_admin") || !administers(member, company_id)) {
                        return error(403, "Member is not an administrator of company " + company_id + ".");
                    }
                    return add_share(body, grant.member_id, "company", company_id);
                }
            }
            // Only the paths handled above are served; any other v1 resource, including ones
            // LinkedIn offers, gets 404 here.
            return error(404, "Unknown resource: " + method + " " + url);
        } catch (JSONException e) {
            return error(400, "Could not parse request: " + e.getMessage());
        }
    }

    private static boolean administers(JSONObject member, String company_id) throws JSONException {
        JSONArray administers = member.optJSONArray("administers");
        for (int i = 0; administers != null && i < administers.length(); i++) {
            if (administers.getString(i).equals(company_id)) {
                return true;
            }
        }
        return false;
    }

    private Reply add_share(String body, String author, String owner_type, String owner_id) throws JSONException {
        JSONObject sent = new JSONObject(body);
        JSONObject content = sent.optJSONObject("content");
        if (sent.optString("comment", "").isEmpty() && content == null) {
            return error(400, "A share needs a comment or content.");
        }
        share_counter++;
        String key = owner_type.equals("company")
                ? "UPDATE-c" + owner_id + "-" + (6000000000L + share_counter)
                : "UPDATE-" + owner_id + "-" + (6000000000L + share_counter);
        JSONObject share = new JSONObject();
        share.put("updateKey", key);
        share.put("author", author);
        share.put("owner", owner_type + ":" + owner_id);
        share.put("comment", sent.optString("comment", ""));
        share.put("visibility", sent.getJSONObject("visibility").getString("code"));
        if (content != null) {
            share.put("content", content);
        }
        share.put("timestamp", System.currentTimeMillis());
        shares.add(share);

        JSONObject answer = new JSONObject();
        answer.put("updateKey", key);
        answer.put("updateUrl", "https://www.linkedin.example/updates?topic=" + key);
        return new Reply(201, answer.toString());
    }

    /** "~:(id,first-name,picture-urls::(original))" gives [id, firstName, pictureUrls]; none gives null. */
    private static List<String> fields_of(String segment) {
        int start = segment.indexOf(":(");
        if (start < 0 || !segment.endsWith(")")) {
            return null;
        }
        List<String> fields = new ArrayList<>();
        String inner = segment.substring(start + 2, segment.length() - 1);
        int depth = 0;
        StringBuilder field = new StringBuilder();
        for (char c : (inner + ",").toCharArray()) {
            if (c == '(') depth++;
            if (c == ')') depth--;
            if (c == ',' && depth == 0) {
                String name = field.toString();
                // Anything from "::" on is dropped, so a sub-selector such as
                // picture-urls::(original) is ignored and pictureUrls carries the one stored
                // pictureUrl, whereas LinkedIn applies the sub-selector.
                int sub = name.indexOf("::");
                if (sub >= 0) {
                    name = name.substring(0, sub);
                }
                StringBuilder camel = new StringBuilder();
                boolean upper = false;
                for (char d : name.toCharArray()) {
                    if (d == '-') {
                        upper = true;
                    } else {
                        camel.append(upper ? Character.toUpperCase(d) : d);
                        upper = false;
                    }
                }
                fields.add(camel.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        return fields;
    }

    /** The requested fields the record has (LinkedIn leaves out fields without a value). */
    private static JSONObject select(JSONObject record, List<String> fields, String[] default_fields) throws JSONException {
        List<String> wanted = new ArrayList<>();
        if (fields == null) {
            for (String f : default_fields) wanted.add(f);
        } else {
            wanted.addAll(fields);
        }
        JSONObject answer = new JSONObject();
        for (String f : wanted) {
            if (f.equals("pictureUrls") && record.has("pictureUrl")) {
                JSONObject urls = new JSONObject();
                urls.put("_total", 1);
                urls.put("values", new JSONArray().put(record.getString("pictureUrl")));
                answer.put("pictureUrls", urls);
            } else if (record.has(f) && !f.equals("administers")) {
                answer.put(f, record.get(f));
            }
        }
        return answer;
    }

    private static Reply ok(JSONObject answer) {
        return new Reply(200, answer.toString());
    }

    private static Reply error(int status, String message) {
        try {
            JSONObject answer = new JSONObject();
            answer.put("errorCode", 0);
            answer.put("message", message);
            answer.put("status", status);
            answer.put("timestamp", System.currentTimeMillis());
            return new Reply(status, answer.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

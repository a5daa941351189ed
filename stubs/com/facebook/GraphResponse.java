/*
 * Stand-in for com.facebook.GraphResponse of the Facebook SDK: the answer of the local Graph
 * (LocalGraph) to one GraphRequest, either a JSON object or an error.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject json;
    private final FacebookRequestError error;

    GraphResponse(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    /** The answer's object; null when the request failed. */
    public final JSONObject getJSONObject() {
        return json;
    }

    /** The error; null when the request succeeded. */
    public final FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: " + (error == null ? 200 : 400) + ", graphObject: " + json + ", error: "
                + error + "}";
    }
}

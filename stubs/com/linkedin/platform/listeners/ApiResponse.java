/*
 * Stands in for com.linkedin.platform.listeners.ApiResponse of the LinkedIn Mobile SDK: the status
 * and JSON body of a successful request to the local LinkedIn replacement.
 */
package com.linkedin.platform.listeners;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

    private final int statusCode;
    private final String responseData;

    public ApiResponse(int statusCode, String responseData) {
        this.statusCode = statusCode;
        this.responseData = responseData;
    }

    public String getResponseDataAsString() {
        return responseData;
    }

    /** The body as JSON, or null when it is not a JSON object. */
    public JSONObject getResponseDataAsJson() {
        if (responseData == null) {
            return null;
        }
        try {
            return new JSONObject(responseData);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "{\"StatusCode\":" + statusCode + ",\"responseData\":" + JSONObject.quote(responseData) + "}";
    }
}

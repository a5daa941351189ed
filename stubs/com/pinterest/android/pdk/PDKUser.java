/*
 * Stands in for com.pinterest.android.pdk.PDKUser of the Pinterest SDK (PDK): a user as the local
 * Pinterest replacement returned it (only the fields that were asked for are set).
 */
package com.pinterest.android.pdk;

import org.json.JSONObject;

public class PDKUser {

    private final JSONObject json;

    PDKUser(JSONObject json) {
        this.json = json;
    }

    public String getUid() {
        return json.optString("id", null);
    }

    public String getFirstName() {
        return json.optString("first_name", null);
    }

    public String getLastName() {
        return json.optString("last_name", null);
    }

    /** The URL of the first image size given, or null without an image. */
    public String getImageUrl() {
        return PDKBoard.first_image_url(json);
    }
}

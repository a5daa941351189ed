/*
 * Stands in for com.pinterest.android.pdk.PDKBoard of the Pinterest SDK (PDK): a board as the local
 * Pinterest replacement returned it.
 */
package com.pinterest.android.pdk;

import java.util.Iterator;

import org.json.JSONObject;

public class PDKBoard {

    private final JSONObject json;

    PDKBoard(JSONObject json) {
        this.json = json;
    }

    public String getUid() {
        return json.optString("id", null);
    }

    public String getName() {
        return json.optString("name", null);
    }

    public String getImageUrl() {
        return first_image_url(json);
    }

    /** "image": {"60x60": {"url": ...}} gives that url; null without an image. */
    static String first_image_url(JSONObject json) {
        JSONObject image = json.optJSONObject("image");
        if (image == null) {
            return null;
        }
        Iterator<String> sizes = image.keys();
        if (!sizes.hasNext()) {
            return null;
        }
        JSONObject size = image.optJSONObject(sizes.next());
        return size == null ? null : size.optString("url", null);
    }
}

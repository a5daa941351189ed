/*
 * Stands in for com.tumblr.jumblr.types.TextPost of the Jumblr library: a text post with a body.
 */
package com.tumblr.jumblr.types;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TextPost extends Post {

    private String body;

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    protected JSONObject detail() throws JSONException {
        return new JSONObject().put("type", "text").put("body", body == null ? "" : body);
    }

    @Override
    protected List<byte[]> data() {
        return null;
    }

    @Override
    public void fill(JSONObject json) throws JSONException {
        super.fill(json);
        body = json.optString("body");
    }
}

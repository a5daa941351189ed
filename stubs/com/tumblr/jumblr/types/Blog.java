/*
 * Stands in for com.tumblr.jumblr.types.Blog of the Jumblr library: one blog of the user.
 */
package com.tumblr.jumblr.types;

import org.json.JSONException;
import org.json.JSONObject;

public class Blog {

    private final String name;

    public Blog(JSONObject json) throws JSONException {
        name = json.getString("name");
    }

    public String getName() {
        return name;
    }
}

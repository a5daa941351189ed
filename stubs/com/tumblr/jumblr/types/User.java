/*
 * Stands in for com.tumblr.jumblr.types.User of the Jumblr library: the signed-in user with its
 * blogs, as the local Tumblr replacement returned them.
 */
package com.tumblr.jumblr.types;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {

    private final String name;
    private final List<Blog> blogs = new ArrayList<Blog>();

    public User(JSONObject json) throws JSONException {
        name = json.getString("name");
        JSONArray list = json.getJSONArray("blogs");
        for (int i = 0; i < list.length(); i++) {
            blogs.add(new Blog(list.getJSONObject(i)));
        }
    }

    public String getName() {
        return name;
    }

    public List<Blog> getBlogs() {
        return blogs;
    }
}

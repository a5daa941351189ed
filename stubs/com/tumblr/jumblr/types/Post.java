/*
 * Stands in for com.tumblr.jumblr.types.Post of the Jumblr library: a post of a blog, created with
 * JumblrClient.newPost and sent by save(), or read back by JumblrClient.blogPost with its note count.
 */
package com.tumblr.jumblr.types;

import com.tumblr.jumblr.JumblrClient;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Post {

    private Long id;
    private String blog_name;
    private Long note_count;
    protected JumblrClient client;

    public Long getId() {
        return id;
    }

    public Long getNoteCount() {
        return note_count;
    }

    public void setClient(JumblrClient client) {
        this.client = client;
    }

    public void setBlogName(String blogName) {
        this.blog_name = blogName;
    }

    /** Sends the new post to its blog; afterwards getId() gives the id Tumblr assigned. */
    public void save() throws IOException {
        try {
            id = client.postCreate(blog_name, detail(), data());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Type and text fields of this post type. */
    protected abstract JSONObject detail() throws JSONException;

    /** Files uploaded with the post (photos), or null. */
    protected abstract List<byte[]> data() throws IOException;

    /** Takes the fields of a post read back from the blog. */
    public void fill(JSONObject json) throws JSONException {
        id = json.getLong("id");
        blog_name = json.getString("blog_name");
        note_count = json.getLong("note_count");
    }
}

/*
 * Stands in for com.tumblr.jumblr.JumblrClient of the Jumblr library: signs each call with the app's
 * consumer key and the user's token pair and sends it to the local Tumblr replacement
 * (networks.TumblrNetwork). Calls block, as Jumblr's do; a refused call throws a RuntimeException.
 */
package com.tumblr.jumblr;

import com.tumblr.jumblr.types.PhotosetPost;
import com.tumblr.jumblr.types.Post;
import com.tumblr.jumblr.types.TextPost;
import com.tumblr.jumblr.types.User;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import networks.TumblrNetwork;

public class JumblrClient {

    private final String consumerKey;
    private final String consumerSecret;
    private String token;
    private String tokenSecret;

    public JumblrClient(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public void setToken(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    public User user() {
        try {
            return new User(TumblrNetwork.get().user_info(consumerKey, token, tokenSecret));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new, unsaved post of the given type for the blog; save() sends it. */
    public <T extends Post> T newPost(String blogName, Class<T> klass) throws IllegalAccessException, InstantiationException {
        T post = klass.newInstance();
        post.setClient(this);
        post.setBlogName(blogName);
        return post;
    }

    /** Creates the post on the blog and answers its new id. */
    public Long postCreate(String blogName, JSONObject detail, List<byte[]> data) {
        try {
            return TumblrNetwork.get().create_post(consumerKey, token, tokenSecret, blogName, detail, data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public Post blogPost(String blogName, Long postId) {
        try {
            JSONObject json = TumblrNetwork.get().post(blogName, postId);
            Post post = json.getString("type").equals("photo") ? new PhotosetPost() : new TextPost();
            post.setClient(this);
            post.fill(json);
            return post;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

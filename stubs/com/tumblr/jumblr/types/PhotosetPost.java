/*
 * Stands in for com.tumblr.jumblr.types.PhotosetPost of the Jumblr library: a photo post with one or
 * more photos (uploaded from their files on save) and a caption.
 */
package com.tumblr.jumblr.types;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotosetPost extends Post {

    private final List<Photo> photos = new ArrayList<Photo>();
    private String caption;

    public void addPhoto(Photo photo) {
        photos.add(photo);
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    protected JSONObject detail() throws JSONException {
        return new JSONObject().put("type", "photo").put("caption", caption == null ? "" : caption);
    }

    @Override
    protected List<byte[]> data() throws IOException {
        List<byte[]> data = new ArrayList<byte[]>();
        for (Photo photo : photos) {
            data.add(photo.read());
        }
        return data;
    }

    @Override
    public void fill(JSONObject json) throws JSONException {
        super.fill(json);
        caption = json.optString("caption");
    }
}

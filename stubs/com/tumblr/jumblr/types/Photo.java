/*
 * Stands in for com.tumblr.jumblr.types.Photo of the Jumblr library: a photo to upload, read from its
 * file when the post is saved.
 */
package com.tumblr.jumblr.types;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Photo {

    private final File file;

    public Photo(File file) {
        this.file = file;
    }

    byte[] read() throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}

// Stand-in for the Dropbox SDK's com.dropbox.core.v2.files.FileMetadata (what an upload stored).
package com.dropbox.core.v2.files;

public class FileMetadata {

    private final String path_display;
    private final long size;

    public FileMetadata(String path_display, long size) {
        this.path_display = path_display;
        this.size = size;
    }

    public String getPathDisplay() {
        return path_display;
    }

    public long getSize() {
        return size;
    }
}

// Stand-in for the Dropbox SDK's com.dropbox.core.v2.files.WriteMode: what an upload does when
// the path is taken; the local upload (UploadBuilder) always keeps the stored file.
package com.dropbox.core.v2.files;

public enum WriteMode {
    ADD,
    OVERWRITE
}

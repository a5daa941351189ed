// Stand-in for the Dropbox SDK's com.dropbox.core.v2.files.WriteMode: what an upload does when
// the path is taken (ADD keeps the stored file, OVERWRITE replaces it).
package com.dropbox.core.v2.files;

public enum WriteMode {
    ADD,
    OVERWRITE
}

// Stand-in for the Dropbox SDK's com.dropbox.core.v2.files.UploadBuilder (one file upload). The
// bytes are kept in the local Dropbox replacement (networks.DropboxNetwork) under the path. The app
// always asks for ADD without autorename, so a taken path succeeds only for the same bytes and is a
// conflict otherwise.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

import networks.DropboxNetwork;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class UploadBuilder {

    private final String access_token;
    private final String path;

    UploadBuilder(String access_token, String path) {
        this.access_token = access_token;
        this.path = path;
    }

    public UploadBuilder withMode(WriteMode mode) {
        return this;
    }

    public UploadBuilder withAutorename(Boolean autorename) {
        return this;
    }

    public FileMetadata uploadAndFinish(InputStream in) throws DbxException, IOException {
        DropboxNetwork.account_for(access_token);
        if (!path.startsWith("/")) {
            throw new DbxException("path/malformed_path: " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        byte[] bytes = out.toByteArray();
        if (DropboxNetwork.exists(path) && !Arrays.equals(DropboxNetwork.get_file(path), bytes)) {
            throw new DbxException("path/conflict/file: " + path);
        }
        DropboxNetwork.put_file(path, bytes);
        return new FileMetadata(path, bytes.length);
    }
}

// Stand-in for the Dropbox SDK's com.dropbox.core.v2.files.UploadBuilder (one file upload). The
// bytes are kept in the local Dropbox replacement (networks.DropboxNetwork) under the path, with
// Dropbox's rules for a taken path: same bytes succeed, ADD without autorename is a conflict,
// autorename picks "name (1).ext", OVERWRITE replaces.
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
    private WriteMode mode = WriteMode.ADD;
    private boolean autorename = false;

    UploadBuilder(String access_token, String path) {
        this.access_token = access_token;
        this.path = path;
    }

    public UploadBuilder withMode(WriteMode mode) {
        this.mode = mode;
        return this;
    }

    public UploadBuilder withAutorename(Boolean autorename) {
        this.autorename = autorename;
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

        String target = path;
        if (mode == WriteMode.ADD) {
            int n = 1;
            while (DropboxNetwork.exists(target) && !Arrays.equals(DropboxNetwork.get_file(target), bytes)) {
                if (!autorename) {
                    throw new DbxException("path/conflict/file: " + path);
                }
                target = renamed(path, n++);
            }
        }
        DropboxNetwork.put_file(target, bytes);
        return new FileMetadata(target, bytes.length);
    }

    private static String renamed(String path, int n) {
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash) {
            return path + " (" + n + ")";
        }
        return path.substring(0, dot) + " (" + n + ")" + path.substring(dot);
    }
}

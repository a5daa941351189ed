/*
 * Stand-in for com.twitter.sdk.android.core.services.MediaService of Twitter Kit (media/upload),
 * answered by the local Twitter replacement, which keeps the uploaded bytes under a new media id.
 */
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.LocalCall;
import com.twitter.sdk.android.core.LocalTwitter;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Media;

import java.io.IOException;

import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Call;

public class MediaService {

    private final TwitterSession session;

    public MediaService(TwitterSession session) {
        this.session = session;
    }

    /** Uploads the media part (the app sends a file); mediaData (base64) and additionalOwners are not used by the app. */
    public Call<Media> upload(final RequestBody media, RequestBody mediaData, RequestBody additionalOwners) {
        return new LocalCall<Media>("POST", "media/upload.json", new LocalCall.Work<Media>() {
            @Override
            public Media run() throws LocalTwitter.ApiError, IOException {
                byte[] data = null;
                String type = null;
                if (media != null) {
                    Buffer buffer = new Buffer();
                    media.writeTo(buffer);
                    data = buffer.readByteArray();
                    type = media.contentType() == null ? null : media.contentType().toString();
                }
                return LocalTwitter.get().upload(session, data, type);
            }
        });
    }
}

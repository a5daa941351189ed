/*
 * Stand-in for com.twitter.sdk.android.core.models.Media of Twitter Kit: the answer to a media
 * upload, with the new media id.
 */
package com.twitter.sdk.android.core.models;

public class Media {

    public final String mediaIdString;

    public Media(String mediaIdString) {
        this.mediaIdString = mediaIdString;
    }
}

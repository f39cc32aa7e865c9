/*
 * Gson-filled response that carries a title plus stream and image URLs, together with the tag
 * inherited from AbstractResponse. Its fields are read-only and stay null when their keys are
 * absent.
 */
package com.brirevo.core.json.entity;

import com.google.gson.annotations.SerializedName;

public class DropboxChooserResponse extends AbstractResponse {

    @SerializedName("title")
    private String title;

    @SerializedName("stream_url")
    private String streamUrl;

    @SerializedName("image_url")
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        // Omits the inherited tag; a missing field prints as "null".
        return "title = " + title + ", streamUrl = " + streamUrl + ", imageUrl = " + imageUrl;
    }
}

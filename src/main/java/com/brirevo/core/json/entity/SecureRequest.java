/*
 * Holds an immutable request body of three strings, which Gson writes under the keys key, adi and
 * data. The constructor normalises its inputs.
 */
package com.brirevo.core.json.entity;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SecureRequest {

    @SerializedName("key")
    private final String key;

    @SerializedName("adi")
    private final String adId;

    @SerializedName("data")
    private final String data;

    public SecureRequest(int key, String adId, String data) {
        this.key = "" + key;
        // A null adId and the literal "[DEFAULT_AD_ID]" are both stored as null, so neither is
        // sent as a real id.
        if(adId != null && !adId.equals("[DEFAULT_AD_ID]")) {
            this.adId = adId;
        } else {
            this.adId = null;
        }
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "{\"key\":" + key + ", \"adi\":" + adId + ", \"data\":" + data + "}";
    }
}

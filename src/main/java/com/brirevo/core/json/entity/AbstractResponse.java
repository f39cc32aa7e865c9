package com.brirevo.core.json.entity;

/**
 * Response base class that stores a tag.
 */
public class AbstractResponse {

    /**
     * Filled by Gson when the response JSON carries it, otherwise null.
     */
    protected String tag = null;

    public String getTag() {
        return tag;
    }

}

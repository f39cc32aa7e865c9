package com.brirevo.core.json.entity;

/**
 * Request base class that stores a tag.
 */
public abstract class AbstractRequest {

    /**
     * Null until a subclass or Gson assigns it; there is no setter.
     */
    protected String tag = null;

    public String getTag() {
        return tag;
    }

}

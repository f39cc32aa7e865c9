/*
 * Holds the mandatory URL child of a ClickThrough element; URLEntity.getValue trims and normalises
 * the text only when it is called.
 */
package com.brirevo.core.vast.v1;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Maps to the VAST ClickThrough element<br>
 */
@Root(name = "ClickThrough")
public class ClickThroughEntity {

    @Element(name = "URL")
    private URLEntity url;

    public URLEntity getUrl() {
        return url;
    }
}

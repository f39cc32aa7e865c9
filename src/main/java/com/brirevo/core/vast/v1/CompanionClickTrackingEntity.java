/*
 * Holds the mandatory URL child of a CompanionClickTracking element and returns the parsed
 * URLEntity unchanged.
 */
package com.brirevo.core.vast.v1;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Maps to the VAST CompanionClickTracking element<br>
 */
@Root(name = "CompanionClickTracking")
public class CompanionClickTrackingEntity {

    @Element(name = "URL")
    private URLEntity url;

    public URLEntity getUrl() {
        return url;
    }
}

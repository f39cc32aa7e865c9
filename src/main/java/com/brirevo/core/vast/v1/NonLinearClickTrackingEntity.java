/*
 * Holds the mandatory URL child of a NonLinearClickTracking element and returns it as parsed.
 */
package com.brirevo.core.vast.v1;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "NonLinearClickTracking")
public class NonLinearClickTrackingEntity {

    @Element(name = "URL")
    private URLEntity url;

    public URLEntity getUrl() {
        return url;
    }

}

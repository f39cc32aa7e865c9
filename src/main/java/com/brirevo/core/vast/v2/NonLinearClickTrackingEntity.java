/*
 * Reads the text of a NonLinearClickTracking element; getValue trims it and gives an empty string
 * when no text is present.
 */
package com.brirevo.core.vast.v2;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "NonLinearClickTracking")
public class NonLinearClickTrackingEntity {
    @Text(data = true, required = false, empty = "")
    private String value;

    public String getValue() {
        return value != null ? value.trim() : "";
    }
}

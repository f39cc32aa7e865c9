package com.brirevo.core.vast.v1;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Maps to the VAST URL element<br>
 * Text value: URL
 */
@Root(name = "URL")
public class URLEntity {

    @Attribute(required = false)
    private String id;

    @Text
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        // Trims and collapses "/./", e.g. " a/./b " becomes "a/b".
        return value.trim().replace("/./", "/");
    }
}

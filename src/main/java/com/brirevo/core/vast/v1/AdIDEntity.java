package com.brirevo.core.vast.v1;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Maps to the VAST AdID element<br>
 * Properties:
 * <p>
 * Text value: AdID - Identification Number, e.g. <AdID>1</AdID>
 */
@Root(name = "AdID")
public class AdIDEntity {
    
    @Text(required = false)
    private String value;
    
    /**
     * Returns the text trimmed, or null when the element has no text.
     */
    public String getValue() {
        return value != null ? value.trim() : null;
    }
    
}
